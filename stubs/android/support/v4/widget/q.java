package android.support.v4.widget;

/**
 * Stand-in for an obfuscated support-library type that only names an unused field's type.
 */
public class q {
}
