package com.misarel.user.core.services;

import com.misarel.sdk.javalib.data.DeepCloneable;
import com.misarel.sdk.javalib.data.JavaObserver;
import com.misarel.sdk.javalib.data.ObservableWrapper;
import com.misarel.user.api.UserAddress;
import com.misarel.user.api.UserAddressClone;
import com.misarel.user.core.engine.ServerUserAddress;
import com.misarel.user.core.engine.ServerUserProfile;

import java.util.Observable;

/**
 * Class to represent a User Address.
 * This class wraps a server user address taken from the profile.
 * When the profile changes, the primary address of the profile is taken.
 */
public class UserAddressImpl extends JavaObserver<UserAddress, ServerUserProfile> implements UserAddress, UserAddressClone, DeepCloneable<UserAddressImpl>, Comparable<UserAddressClone>
{
    //~: Instance Members

    private ServerUserAddress userAddress;

    //~: Constructors

    /**
     * This constructor is only used internally when a clone is made.
     * @param userAddress The server user address.
     */
    UserAddressImpl(ServerUserAddress userAddress)
    {
        // A clone has no observable wrapper, so profile changes never reach it.
        super(null);
        this.userAddress = userAddress;
    }

    /**
     * Initialise this object without an address name.
     * @param userProfile The wrapped server object.
     */
    UserAddressImpl(ObservableWrapper<ServerUserProfile> userProfile)
    {
        this(userProfile, null);
    }

    /**
     * Constructor for the object with or without an address name.
     * The address name is used to locate the address in the profile.
     * @param userProfile The wrapped server object.
     * @param iAddressName The address name or null.
     */
    UserAddressImpl(ObservableWrapper<ServerUserProfile> userProfile, String iAddressName)
    {
        super(userProfile);
        // The address is looked up by name only once. Every later profile update swaps in the
        // primary address instead.
        this.userAddress = userProfile.getData().getAddress(iAddressName);
    }

    //~: Overridden Observer methods

    @Override
    public void update(Observable observable, Object object)
    {
        // Even an instance built for a named address follows the primary address after any update.
        // A null update (the wrapper's own notification) takes the profile from the wrapper.
        userAddress = (object != null ? (ServerUserProfile) object : getData()).getPrimaryAddress();
        setChanged();
        // Observers always receive this wrapper.
        notifyObservers(this);
    }

    //~: Overridden interface methods

    @Override
    public String getFirstName()
    {
        return userAddress.getFirstName();
    }

    @Override
    public String getLastName()
    {
        return userAddress.getLastName();
    }

    @Override
    public String getPhoneNumber()
    {
        return userAddress.getPhoneNumber();
    }

    @Override
    public String getStreetName()
    {
        return userAddress.getAddress();
    }

    @Override
    public String getStreetNumber()
    {
        return userAddress.getHouseNumber();
    }

    @Override
    public String getStreetNumberExt()
    {
        return userAddress.getHouseNumber_ext();
    }

    @Override
    public String getCityName()
    {
        return userAddress.getCity();
    }

    @Override
    public String getPostcode()
    {
        return userAddress.getPostCode();
    }

    /**
     * Setters write to the wrapped server address and return this for chaining. Use getClone to
     * edit an object detached from the profile observable.
     */
    @Override
    public UserAddressClone setFirstName(String firstName)
    {
        userAddress.setFirstName(firstName);
        return this;
    }

    @Override
    public UserAddressClone setLastName(String lastName)
    {
        userAddress.setLastName(lastName);
        return this;
    }

    @Override
    public UserAddressClone setPhoneNumber(String phoneNumber)
    {
        userAddress.setPhoneNumber(phoneNumber);
        return this;
    }

    @Override
    public UserAddressClone setStreetName(String streetName)
    {
        userAddress.setAddress(streetName);
        return this;
    }

    @Override
    public UserAddressClone setStreetNumber(String streetNumber)
    {
        userAddress.setHouseNumber(streetNumber);
        return this;
    }

    @Override
    public UserAddressClone setStreetNumberExt(String streetNumberExt)
    {
        userAddress.setHouseNumber_ext(streetNumberExt);
        return this;
    }

    @Override
    public UserAddressClone setCityName(String cityName)
    {
        userAddress.setCity(cityName);
        return this;
    }

    @Override
    public UserAddressClone setPostcode(String postcode)
    {
        userAddress.setPostCode(postcode);
        return this;
    }

    @Override
    public UserAddressClone getClone()
    {
        // The clone wraps the result of deepClone() and has no observable, so later profile
        // updates leave it unchanged.
        return new UserAddressImpl(userAddress.deepClone());
    }

    @Override
    public boolean isVerified()
    {
        return userAddress.isVerified();
    }

    /**
     * Only equality is meaningful. The result is 0 when all eight fields match and otherwise
     * always -1, so a.compareTo(b) and b.compareTo(a) can both be -1. Do not use it for sorting.
     * Id and verified are not compared.
     */
    @Override
    public int compareTo(UserAddressClone that)
    {
        // Return 0 if strings compare equal, else -1
        if (!compareString(getFirstName(), that.getFirstName()))
        {
            return -1;
        }
        else if (!compareString(getLastName(), that.getLastName()))
        {
            return -1;
        }
        else if (!compareString(getStreetName(), that.getStreetName()))
        {
            return -1;
        }
        else if (!compareString(getStreetNumber(), that.getStreetNumber()))
        {
            return -1;
        }
        else if (!compareString(getStreetNumberExt(), that.getStreetNumberExt()))
        {
            return -1;
        }
        else if (!compareString(getCityName(), that.getCityName()))
        {
            return -1;
        }
        else if (!compareString(getPostcode(), that.getPostcode()))
        {
            return -1;
        }
        else if (!compareString(getPhoneNumber(), that.getPhoneNumber()))
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Integer getId()
    {
        return userAddress.getId();
    }

    private static boolean compareString(String pString1, String pString2)
    {
        // Null is treated as empty, so null and "" compare equal.
        if (pString1 == null)
        {
            pString1 = "";
        }
        if (pString2 == null)
        {
            pString2 = "";
        }

        return pString1.equals(pString2);
    }

    //~: Public methods

    public ServerUserAddress getServerUserAddress()
    {
        return userAddress;
    }
}
