package qa.isc.iEye.enums;

public enum Language {
    English("en"),
    Arabic("ar");

    private final String value;

    Language(String value) {
        this.value = value;
    }

    /**
     * The culture text sent in the API cookie, the same code the login screen saves as its
     * language preference.
     */
    public String getValue() {
        return value;
    }
}
