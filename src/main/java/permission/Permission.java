package permission;

/**
 * One Android permission and the API levels on which the platform enforces it: outside
 * [minSdk, maxSdk] it needs no grant.
 */
public final class Permission {

    public final String name;
    public final int minSdk;
    public final int maxSdk;

    public Permission(String name, int minSdk, int maxSdk) {
        this.name = name;
        this.minSdk = minSdk;
        this.maxSdk = maxSdk;
    }

    @Override
    public String toString() {
        return name;
    }
}
