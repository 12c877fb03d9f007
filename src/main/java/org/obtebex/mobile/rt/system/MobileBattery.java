package org.obtebex.mobile.rt.system;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;

/**
 * <p>The <code>Battery</code> class provides inquiry methods to applications to determine the status of the battery.</p> 
 */
public abstract class MobileBattery implements SingletonImplementationInjectable
{
    /**
     * Singleton member. Should not be modified outside of the scope of instance().
     */
    private static MobileBattery myself;

    private static String IMPLEMENTATION_CLASS_NAME;

    static
    {
        IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.system.Battery.class.getName();
    }

    /**
     * Lazily creates the battery singleton under a class lock; reflection failures are rethrown as
     * RuntimeException with only the message.
     */
    public static MobileBattery instance()
    {
        if (myself == null)
        {
            synchronized (MobileBattery.class)
            {
                if (myself == null)
                {
                    try
                    {
                        myself = (MobileBattery) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();
                    }
                    catch (Throwable t)
                    {
                        throw new RuntimeException(t.getMessage());
                    }
                }
            }
        }

        return myself;
    }


    protected MobileBattery()
    {
    }


    /**
     * Get the current battery level.
     * 
     * @return The battery level.
     */
    public abstract int getLevel();

    /**
     * Query if battery is being charged.
     * 
     * @return True if battery is being charged, false otherwise.
     */
    public abstract boolean isCharging();

    /**
     * Query if there is a sufficient battery charge for device operation
     * @return true if the battery is neither low nor dead and has enough charge for the radio; otherwise false
     */
    public boolean hasAdequateBattery()
    {
        // Adequate only when none of the three low-power states holds; charging or external power
        // does not override them.
        return !isLow() && !isDead() && !isNoRadio();
    }

    /**
     * Query if the battery is dead.
     * 
     * @return True if battery is dead, false otherwise.
     */
    public abstract boolean isDead();

    /**
     * Query if battery is on external power.
     * 
     * @return True if battery is on external power, false otherwise.
     */
    public abstract boolean isOnExternalPower();

    /**
     * Query if battery level is low.
     * 
     * @return True if battery level is low, false otherwise.
     */
    public abstract boolean isLow();

    /**
     * Query if there isn't enough battery to turn the radio on.
     * 
     * @return True if there isn't enough battery to turn the radio on, false otherwise.
     */
    public abstract boolean isNoRadio();
}
