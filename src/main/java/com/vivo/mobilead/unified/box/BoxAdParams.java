/*
 * AdParams subclass for box ads, built through its own Builder.
 */
package com.vivo.mobilead.unified.box;

import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.unified.base.AdParams;

public class BoxAdParams extends AdParams {

    public BoxAdParams(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdParams.Builder {
        public Builder(String id) {
            super(id);
        }
        /**
         * Overridden to return this Builder type, so a chain of calls can still end in build()
         * returning BoxAdParams.
         */
        public Builder setAdParams(BaseAdParams adParams) {
            super.setAdParams(adParams);
            return this;
        }

        public BoxAdParams build() {
            return new BoxAdParams(this);
        }
    }

}
