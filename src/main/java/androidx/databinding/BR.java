/*
 * Fixed integer ids for binding variables, so that the mapper and the bindings can refer to each
 * variable by number.
 */
package androidx.databinding;

/**
 * The binding-variable ids that the data-binding compiler would generate for this app's layouts
 * (the Maven build has no generator): 0 is "all properties", 1 the log-in form's viewModel.
 */
public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;
}
