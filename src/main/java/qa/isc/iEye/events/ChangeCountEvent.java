package qa.isc.iEye.events;

/**
 * Posted on the event bus by ChangeCountReceiver to update the alert count button.
 */
public class ChangeCountEvent {
    private final String value;
    private final int textSize;
    private final boolean visible;

    public ChangeCountEvent(String value, int textSize, boolean visible) {
        this.value = value;
        this.textSize = textSize;
        this.visible = visible;
    }

    public String getValue() {
        return value;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isVisible() {
        return visible;
    }
}
