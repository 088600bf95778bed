/*
 * Holds sensitivity bit flags chosen through Builder and tests each bit separately.
 */
package com.vivo.httpdns;

public class ConfigOptions {

    protected int flags;

    public ConfigOptions(final Builder builder) {
        this.flags = builder.flag;
    }

    public interface SensitiveFlags {
        int FLAG_NONE = 0x0000; //none sensitive

        int FLAG_FIRST = 0x0001; //first sensitive

        int FLAG_SECOND = 0x0002;// second sensitive

        /**
         * This value sets the low 16 bits, so both hasFirstFlag and hasSecondFlag return true.
         * FLAG_NONE makes both return false.
         */
        int FLAG_ALL = 0xFFFF; //first & second
    }

    public boolean hasFirstFlag() {
        return hasFlag(this.flags, SensitiveFlags.FLAG_FIRST);
    }

    public boolean hasSecondFlag() {
        return hasFlag(this.flags, SensitiveFlags.FLAG_SECOND);
    }

    private boolean hasFlag(int flags, int flag) {
        // For example, flags 3 & 2 gives 2, which is non-zero, so the second flag is set.
        return (flags & flag) != 0;
    }

    public final static class Builder {
        /**
         * Defaults to 0, which is FLAG_NONE, when the setter is not called. Values are not
         * validated.
         */
        private int flag;

        public Builder() {

        }

        public Builder setSensitiveFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public ConfigOptions build() {
            return new ConfigOptions(this);
        }
    }

}
