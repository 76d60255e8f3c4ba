package a.a.a.a;

/**
 * Stand-in for the HTTP header type handed to the response handler: one name and its value.
 */
public final class e_2 {
    final String name;
    final String value;

    public e_2(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
