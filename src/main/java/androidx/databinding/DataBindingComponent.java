package androidx.databinding;

/**
 * The app's binding component (the type the data-binding runtime expects the app to have); the
 * app's bindings use no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
