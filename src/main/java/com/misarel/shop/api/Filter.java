/*
 * Holds the criteria for listing products and coupons. The type and sort mode are fixed at
 * construction; interest, location, shop, currency and membership constraints are set through
 * chained calls that return the same instance. The match methods test a candidate value against
 * these constraints, and an unset constraint matches everything.
 */
package com.misarel.shop.api;

import com.misarel.user.api.MemberShip;

public class Filter {
    public static final int CURRENT = 1;
    public static final int VALID_COUPON = 2;
    public static final int NO_VALID_COUPON = 3;
    public static final int USED_COUPON = 4;
    public static final int CURRENT_OR_VALID = 5;

    private final SortMode sortMode;
    private final int type;
    /**
     * -1 has every bit set, so until interests() narrows it, any nonzero mask passed to
     * matchInterests matches.
     */
    private int interests = -1;
    private Integer locationId;
    private Integer currencyId;
    private MemberShip memberShip;
    private Integer shopId;

    public Filter(int type) {
        this.type = type;
        this.sortMode = SortMode.NO_SORT;
    }
    public Filter(int type, SortMode sortMode) {
        this.type = type;
        this.sortMode = sortMode;
    }

    public Filter interests(Integer interests){
        // Passing null resets the filter to the match-everything mask.
        this.interests = interests == null ? -1 : interests;
        return this;
    }

    public Filter byLocation(Integer locationId) {
        this.locationId = locationId;
        return this;
    }

    public Filter byShop(Integer shopId) {
        this.shopId = shopId;
        return this;
    }

    public Filter byCurrency(Integer currencyId) {
        this.currencyId = currencyId;
        return this;
    }

    public Filter byMemberShip(MemberShip memberShip) {
        this.memberShip = memberShip;
        return this;
    }


    public Integer getLocationId() {
        return locationId;
    }

    public int type(){
        return type;
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public boolean is(int type){
        return this.type == type;
    }

    public boolean matchInterests(Integer interests){
        // Bitwise overlap test: with this.interests at 6, a mask of 4 gives 4 & 6 = 4 and matches,
        // while a mask of 1 gives 0 and fails; a null mask always matches and a mask of 0 never
        // does.
        return interests == null || (interests & this.interests) != 0;
    }

    public Integer getShopId() {
        return shopId;
    }

    public boolean matchCurrency(Integer currency) {
        return currencyId == null || currencyId.equals(currency);
    }

    public boolean matchMemberShip(MemberShip requirement) {
        // A requirement that is null, UNVERIFIED or NONE is met by anyone, and a filter with no
        // membership or UNVERIFIED accepts every requirement.
        if(requirement == null || requirement == MemberShip.UNVERIFIED || requirement == MemberShip.NONE) {
            return true;
        } else if (memberShip == null || memberShip == MemberShip.UNVERIFIED) {
            return true;
        } else {
            // higher memberships also satisfy lower requirements
            switch(memberShip) {
                // The cases fall through: PREMIUM meets PREMIUM, REGULAR and BASIC; REGULAR meets
                // REGULAR and BASIC; BASIC meets only BASIC. Any other membership, such as NONE,
                // ends at return false.
                case PREMIUM : if (requirement == MemberShip.PREMIUM) return true;
                case REGULAR : if (requirement == MemberShip.REGULAR) return true;
                case BASIC : if (requirement == MemberShip.BASIC) return true;
            }
        }
        return false;
    }
}
