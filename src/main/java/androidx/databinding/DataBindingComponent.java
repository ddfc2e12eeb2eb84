package androidx.databinding;

/**
 * The component interface that the data-binding compiler generates to hold instance binding
 * adapters. This app's layouts use only static adapters, so, as the generator writes it then, it
 * has no methods.
 */
public interface DataBindingComponent {
}
