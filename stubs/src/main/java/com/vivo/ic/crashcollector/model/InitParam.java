// Stand-in for com.vivo.ic.crashcollector.model.InitParam of the vendor crash collector SDK: the
// package name and extra params a crash report carries, each given by a supplier.
package com.vivo.ic.crashcollector.model;

public class InitParam {

    public interface RpkPkgNameInter {
        String getRpkPkgName();
    }

    public interface InitExtraParams {
        String getExtraParams();
    }

    private RpkPkgNameInter mRpkPkgNameInter;
    private InitExtraParams mInitExtraParams;

    public RpkPkgNameInter getRpkPkgNameInter() {
        return mRpkPkgNameInter;
    }

    /** Never null: without extra params it gives "{}". */
    public InitExtraParams getInitExtraParams() {
        return mInitExtraParams != null ? mInitExtraParams : () -> "{}";
    }

    public static class ParamBuilder {
        private final InitParam mParam = new InitParam();

        public ParamBuilder setRpkPkgNameInter(RpkPkgNameInter inter) {
            mParam.mRpkPkgNameInter = inter;
            return this;
        }

        public ParamBuilder setInitExtraParams(InitExtraParams params) {
            mParam.mInitExtraParams = params;
            return this;
        }

        public InitParam build() {
            return mParam;
        }
    }
}
