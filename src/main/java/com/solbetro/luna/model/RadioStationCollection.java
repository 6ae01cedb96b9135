/*
 * Holds a list of radio stations and finds one by name.
 */
package com.solbetro.luna.model;

import java.util.ArrayList;

public class RadioStationCollection {
    private ArrayList<RadioStation> radios = new ArrayList<RadioStation>();

    public ArrayList<RadioStation> getRadios() {
        return radios;
    }

    public void setRadios(ArrayList<RadioStation> radios) {
        this.radios = radios;
    }

    public RadioStation getRadioByName(String radioName) {
        RadioStation result = null;

        for (RadioStation radioStation : getRadios()) {
            // Matches names case-insensitively and returns the first hit. It returns null if
            // nothing matches or radioName is null, and a station with a null name throws.
            if (radioStation.getName().equalsIgnoreCase(radioName)) {
                result = radioStation;
                break;
            }
        }

        return result;
    }
}
