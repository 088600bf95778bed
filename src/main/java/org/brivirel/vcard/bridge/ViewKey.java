/*
 * Identifies a view by its token only: the label takes no part in equals or hashCode.
 */
package org.brivirel.vcard.bridge;

public class ViewKey {
    private String token;
    private String label;

    public ViewKey() {
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Equals 31 plus the token's hash, so a null token hashes to 31.
     */
    public int hashCode() {
        byte result = 1;
        int hash = 31 * result + (this.token == null ? 0 : this.token.hashCode());
        return hash;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ViewKey other = (ViewKey) o;
            // Two keys with null tokens are equal through this reference check, and a null token
            // never equals a non-null one.
            if (this.token == other.token) {
                return true;
            } else {
                return this.token != null && other.token != null ? this.token.equals(other.token) : false;
            }
        } else {
            return false;
        }
    }
}
