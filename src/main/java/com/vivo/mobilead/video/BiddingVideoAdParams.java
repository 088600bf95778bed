/*
 * Holds the bidding fields (bid type, price, creation time, expiry time) on top of the base video
 * ad params. ParamsBuilder collects them through its setters or copyFrom, and build() writes them
 * onto the new instance once the base constructor has run.
 */
package com.vivo.mobilead.video;

public class BiddingVideoAdParams extends VideoAdParams {

    public static class ParamsBuilder extends Builder {

        private int bidType;

        private long createTime;

        private int price;

        private long expireTime;

        public ParamsBuilder(String positionId) {
            super(positionId);
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setBidType(int bidType) {
            this.bidType = bidType;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        /**
         * Copies only the four bid fields. Position and other base settings stay as given to the
         * builder's constructor.
         */
        public void copyFrom(BiddingVideoAdParams params) {
            setBidType(params.getBidType());
            setCreateTime(params.createTime);
            setExpireTime(params.expireTime);
            setPrice(params.getPrice());
        }

        @Override
        public BiddingVideoAdParams build() {
            // The constructor hands the builder only to super, so the bid fields must be assigned
            // here afterwards.
            BiddingVideoAdParams params = new BiddingVideoAdParams(this);
            params.bidType = bidType;
            params.price = price;
            params.createTime = createTime;
            params.expireTime = expireTime;
            return params;
        }

    }

    public BiddingVideoAdParams(ParamsBuilder builder) {
        super(builder);
    }

    /**
     * -999 survives only for instances made directly through the public constructor. build()
     * overwrites it with the builder's value, which is 0 unless setBidType was called.
     */
    private int bidType = -999;

    private long createTime;

    private int price;

    private long expireTime;

    public long getCreateTime() {
        return createTime;
    }

    public int getPrice() {
        return price;
    }

    public int getBidType() {
        return bidType;
    }

    public long getExpireTime() {
        return expireTime;
    }

}
