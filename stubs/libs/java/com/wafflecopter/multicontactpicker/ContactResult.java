// Stand-in for the MultiContactPicker 1.8 library (com.wafflecopter.multicontactpicker, not served by any registry): only the members this app calls.
package com.wafflecopter.multicontactpicker;

import java.io.Serializable;
import java.util.List;

/** A picked contact and its phone numbers. */
public class ContactResult implements Serializable {

    private final List<PhoneNumber> phoneNumbers;

    public ContactResult(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public static class PhoneNumber implements Serializable {

        private final String number;

        public PhoneNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
