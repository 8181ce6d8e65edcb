// Stand-in for the class the data binding compiler generates: DataBindingUtil and ViewDataBinding
// of the data binding library ask it for the binding of a layout. The app has one data-binding
// layout, fragment_journey_summary, bound by io.lanrerel.driver.databinding.JourneySummaryBinding.
package android.databinding;

import android.view.View;

import com.oga.driver.R;

import io.lanrerel.driver.databinding.JourneySummaryBinding;

class DataBinderMapper {
    // The app's minSdkVersion.
    static final int TARGET_MIN_SDK = 16;

    // Names of the layout variables by id; 0 stands for every variable.
    private static final String[] VARIABLE_NAMES = {"_all", "listener", "viewModel"};

    public DataBinderMapper() {
    }

    /**
     * Any layout other than fragment_journey_summary gives null, so callers get no binding for
     * plain layouts.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_journey_summary) {
            return JourneySummaryBinding.bind(view, bindingComponent);
        }
        return null;
    }

    // Layouts with a <merge> root would need this; the app has none.
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // Unknown tags give 0, which no resource id uses, so callers can tell a miss from a
        // layout.
        if ("layout/fragment_journey_summary_0".equals(tag)) {
            return R.layout.fragment_journey_summary;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // Ids outside the table give null rather than throwing: 1 gives "listener", 2 gives
        // "viewModel".
        if (id < 0 || id >= VARIABLE_NAMES.length) {
            return null;
        }
        return VARIABLE_NAMES[id];
    }
}
