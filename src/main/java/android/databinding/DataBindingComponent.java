// Stand-in for the interface the data binding compiler generates. The app's layouts use only
// static binding adapters, so the component has no members.
package android.databinding;

/**
 * With no members, the bindings never read anything from the component.
 */
public interface DataBindingComponent {
}
