/*
 * Holds constants for a remote device information characteristic: two values for whether data is
 * sent automatically, and an enum that maps device category numbers to constants.
 */
package jp.co.talratec.ble.characteristic;

public class NiproRemoteDeviceInformation
{
    public static final int AUTOMATIC_SEND_DATA_NO = 0;
    public static final int AUTOMATIC_SEND_DATA_YES = 1;

    public enum Category
    {
        PatientDevice(0),
        FamilyDevice(1),
        ClinicDevice(2),
        RFU(254),
        Other(255);

        private int value;

        Category(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Any number not listed, such as 3, maps to RFU, so this never returns null.
         */
        public static Category fromInt(final int value)
        {
            for (Category e: Category.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return RFU;
        }
    }
}
