package qa.isc.iEye.enums;

public enum Permission {
    Tracking(1);

    private final int code;

    Permission(int code) {
        this.code = code;
    }

    /**
     * The id sent as PermissionId at login.
     */
    public int getCode() {
        return code;
    }
}
