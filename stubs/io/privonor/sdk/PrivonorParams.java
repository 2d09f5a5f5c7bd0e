/* Stand-in for the Privonor offerwall SDK (an ad/offerwall service, not rebuilt): the offerwall's placement. */
package io.privonor.sdk;

public final class PrivonorParams {
    final String placement;

    PrivonorParams(String placement) {
        this.placement = placement;
    }

    public static final class Builder {
        private String placement;

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public PrivonorParams build() {
            return new PrivonorParams(placement);
        }
    }
}
