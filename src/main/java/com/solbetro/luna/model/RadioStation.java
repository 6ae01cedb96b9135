/*
 * Plain data holder for one radio station: a name, a stream URL, and three int values for its
 * drawable and its normal and pressed buttons, as given by the caller.
 */
package com.solbetro.luna.model;

public class RadioStation {
    private String name;
    private int drawableId;
    private int radioButton;
    private int radioButtonPressed;
    private String URL_STREAM;

    /**
     * The constructor stores the stream URL as given, while the setter trims it. The name must be
     * non-null for lookups in RadioStationCollection.
     */
    public RadioStation(String name, String URL_STREAM, int drawableId, int radioButton, int radioButtonPressed) {
        this.name = name;
        this.URL_STREAM = URL_STREAM;
        this.drawableId = drawableId;
        this.radioButton = radioButton;
        this.radioButtonPressed = radioButtonPressed;
    }

    public String getURL_STREAM() {
        return URL_STREAM;
    }

    public void setURL_STREAM(String URL_STREAM) {
        // Throws NullPointerException on a null URL, since the URL is trimmed.
        this.URL_STREAM = URL_STREAM.trim();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getRadioButton() {
        return radioButton;
    }

    public void setRadioButton(int radioButton) {
        this.radioButton = radioButton;
    }

    public int getRadioButtonPressed() {
        return radioButtonPressed;
    }

    public void setRadioButtonPressed(int radioButtonPressed) {
        this.radioButtonPressed = radioButtonPressed;
    }
}
