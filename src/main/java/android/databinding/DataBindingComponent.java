// Hand-written: what the data binding compiler (not served) generates; the app has no adapters.
package android.databinding;

public interface DataBindingComponent {
}
