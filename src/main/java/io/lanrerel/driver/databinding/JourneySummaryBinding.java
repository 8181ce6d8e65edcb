/*
 * Connects the journey summary layout's views to a JourneySummaryViewModel and a SummaryRefresher.
 * Each observable read from the view model is registered under a local field id, and a change to
 * it sets one bit in dirtyFlags. executeBindings then copies and clears the flags under a lock and
 * re-reads and applies only the values whose bits are set. Bit 0x1 (a new or changed view model)
 * and bit 0x2000 (invalidateAll) force every value to be re-read. The variable setters mark their
 * bits and request a rebind, and a click on the button goes through clickCallback to the
 * listener's refresh().
 */
package io.lanrerel.driver.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableFloat;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalretro.common.util.shared.animatable.AnimatableFrameLayout;
import com.zalretro.common.util.shared.animatable.AnimatableRelativeLayout;
import io.lanrerel.driver.ui.view.SplytButton;
import com.zalretro.common.view.SplytTextView;
import com.zalretro.common.view.SplytToolbar;
import com.oga.driver.R;

/**
 * Implements the callback listener interface so that clickCallback can forward clicks to
 * _internalCallbackOnClick.
 */
public class JourneySummaryBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the ids of views that have no binding tag to their slots (12 to 18) in the bindings
     * array built by mapBindings.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    public final AnimatableRelativeLayout animatableContentContainer;
    public final SplytButton button;
    public final LinearLayout contentContainer;
    private final AnimatableFrameLayout rootFrame;
    private final SplytTextView firstLabel;
    private final SplytTextView secondLabel;
    public final SplytTextView thirdLabel;
    public final SplytTextView fourthLabel;
    public final SplytTextView fifthLabel;
    public final SplytTextView sixthLabel;
    public final SplytTextView valueText;
    public final LinearLayout expandableRow;
    public final FrameLayout verificationFrame;
    public final ImageView verificationSpinner;
    public final RelativeLayout verificationSpinnerFrame;
    public final SplytTextView footerText;
    public final View divider;
    public final ProgressBar progressBar;
    public final SplytToolbar toolbar;
    /**
     * Set through setViewModel and observed under local field id 0.
     */
    private io.lanrerel.driver.ui.fragment.journey.summary.JourneySummaryViewModel viewModel;
    /**
     * Not read in executeBindings; it is read only when the button is clicked.
     */
    private io.lanrerel.driver.ui.fragment.journey.summary.SummaryRefresher listener;
    /**
     * The only click adapter, with source id 1. It is attached to the button in the first bindings
     * pass.
     */
    private final android.view.View.OnClickListener clickCallback;
    /**
     * One bit per source of change: 0x1 is the view model, 0x2 to 0x800 are its eleven
     * observables, 0x1000 is the listener and 0x2000 is full invalidation. The constructor's
     * invalidateAll replaces the initial -1.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.animatable_content_container, 12);
        viewsWithIds.put(R.id.view_progress, 13);
        viewsWithIds.put(R.id.content_container, 14);
        viewsWithIds.put(R.id.view_toolbar, 15);
        viewsWithIds.put(R.id.verification_frame, 16);
        viewsWithIds.put(R.id.verification_spinner_frame, 17);
        viewsWithIds.put(R.id.verification_spinner, 18);
    }

    public JourneySummaryBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 12 is the number of local field ids, 0 to 11, that onFieldChange dispatches on.
        super(bindingComponent,root, 12);
        // Collects all 19 views: slots 0 to 11 are found through their binding tags in the layout,
        // and slots 12 to 18 through viewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, includes, viewsWithIds);
        animatableContentContainer = (AnimatableRelativeLayout) bindings[12];
        this.button = (SplytButton) bindings[11];
        // Clears the binding tag once the view has been found; views found by id (slots 12 to 18)
        // have no tag to clear.
        this.button.setTag(null);
        this.contentContainer = (LinearLayout) bindings[14];
        this.rootFrame = (AnimatableFrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.firstLabel = (SplytTextView) bindings[2];
        this.firstLabel.setTag(null);
        this.secondLabel = (SplytTextView) bindings[7];
        this.secondLabel.setTag(null);
        this.thirdLabel = (SplytTextView) bindings[5];
        this.thirdLabel.setTag(null);
        this.fourthLabel = (SplytTextView) bindings[8];
        this.fourthLabel.setTag(null);
        this.fifthLabel = (SplytTextView) bindings[6];
        this.fifthLabel.setTag(null);
        this.sixthLabel = (SplytTextView) bindings[3];
        this.sixthLabel.setTag(null);
        this.valueText = (SplytTextView) bindings[4];
        this.valueText.setTag(null);
        this.expandableRow = (LinearLayout) bindings[10];
        this.expandableRow.setTag(null);
        this.verificationFrame = (FrameLayout) bindings[16];
        this.verificationSpinner = (ImageView) bindings[18];
        this.verificationSpinnerFrame = (RelativeLayout) bindings[17];
        this.footerText = (SplytTextView) bindings[9];
        this.footerText.setTag(null);
        this.divider = (View) bindings[1];
        this.divider.setTag(null);
        this.progressBar = (ProgressBar) bindings[13];
        this.toolbar = (SplytToolbar) bindings[15];
        // Stores this binding on the root view so that it can be looked up from that view later.
        setRootTag(root);
        // listeners
        clickCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Schedules the first full pass, which reads every value and attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x2000 is in every mask that executeBindings tests;
            // any other pending bits add nothing until the pass runs.
            dirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from any setter or observable change until executeBindings clears the
            // flags.
            return dirtyFlags != 0;
        }
    }

    public void setViewModel(io.lanrerel.driver.ui.fragment.journey.summary.JourneySummaryViewModel viewModel) {
        // Registers the view model at local field id 0 so that its own change notifications reach
        // onChangeViewModel; passing null removes the registration.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x1 is in every per-value mask, so a new view model makes all eleven observables be
            // read again.
            dirtyFlags |= 0x1L;
        }
        // 2 is this variable's id, the same id that setVariable maps to setViewModel.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setListener(io.lanrerel.driver.ui.fragment.journey.summary.SummaryRefresher listener) {
        this.listener = listener;
        synchronized(this) {
            // No mask in executeBindings tests 0x1000, so this only triggers a pass; the click
            // handler picks up the new listener when a click happens.
            dirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Sets a layout variable by its id: 1 is listener, 2 is viewModel, the ids the setters notify.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // An unknown id returns false, and a value of the wrong type makes the cast throw
        // ClassCastException.
        switch (variableId) {
            case 1 :
                setListener((io.lanrerel.driver.ui.fragment.journey.summary.SummaryRefresher) variable);
                return true;
            case 2 :
                setViewModel((io.lanrerel.driver.ui.fragment.journey.summary.JourneySummaryViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the updateRegistration calls: 0 is the view model, and 1 to 11 are
        // its observables in the order executeBindings registers them.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((io.lanrerel.driver.ui.fragment.journey.summary.JourneySummaryViewModel) object, fieldId);
            case 1 :
                return onChangeExpandedVisible((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeValueText((android.databinding.ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeButtonVisible((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeFooterText((android.databinding.ObservableField<String>) object, fieldId);
            case 5 :
                return onChangeThirdLabel((android.databinding.ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeSecondLabel((android.databinding.ObservableField<String>) object, fieldId);
            case 7 :
                return onChangeFifthLabel((android.databinding.ObservableField<String>) object, fieldId);
            case 8 :
                return onChangeFourthLabel((android.databinding.ObservableField<String>) object, fieldId);
            case 9 :
                return onChangeSixthLabel((android.databinding.ObservableField<String>) object, fieldId);
            case 10 :
                return onChangeFirstLabel((android.databinding.ObservableField<String>) object, fieldId);
            case 11 :
                return onChangeAlpha((ObservableFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(io.lanrerel.driver.ui.fragment.journey.summary.JourneySummaryViewModel viewModel, int fieldId) {
        // Only field id 0 marks the binding dirty; any other id returns false and leaves the flags
        // unchanged.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeExpandedVisible(ObservableBoolean expandedVisible, int fieldId) {
        // Bit 0x2 feeds only the expandableRow visibility.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeValueText(android.databinding.ObservableField<String> valueText, int fieldId) {
        // Bit 0x4 feeds only valueText.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeButtonVisible(ObservableBoolean buttonVisible, int fieldId) {
        // Bit 0x8 feeds only the button visibility.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeFooterText(android.databinding.ObservableField<String> footerText, int fieldId) {
        // Bit 0x10 feeds only footerText.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeThirdLabel(android.databinding.ObservableField<String> thirdLabel, int fieldId) {
        // Bit 0x20 feeds only thirdLabel.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSecondLabel(android.databinding.ObservableField<String> secondLabel, int fieldId) {
        // Bit 0x40 feeds only secondLabel.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeFifthLabel(android.databinding.ObservableField<String> fifthLabel, int fieldId) {
        // Bit 0x80 feeds only fifthLabel.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeFourthLabel(android.databinding.ObservableField<String> fourthLabel, int fieldId) {
        // Bit 0x100 feeds only fourthLabel.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSixthLabel(android.databinding.ObservableField<String> sixthLabel, int fieldId) {
        // Bit 0x200 feeds only sixthLabel.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeFirstLabel(android.databinding.ObservableField<String> firstLabel, int fieldId) {
        // Bit 0x400 feeds only firstLabel.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeAlpha(ObservableFloat alpha, int fieldId) {
        // Bit 0x800 feeds only the divider alpha.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x800L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Local copies of the fields keep one view model and one listener for the whole pass, even
        // if a setter runs during it.
        final io.lanrerel.driver.ui.fragment.journey.summary.JourneySummaryViewModel viewModel = this.viewModel;
        java.lang.String ViewModelThirdLabelGet = null;
        java.lang.String ViewModelSixthLabelGet = null;
        int expandedVisibility = 0;
        android.databinding.ObservableField<java.lang.String> viewModelFooterText = null;
        java.lang.String ViewModelFirstLabelGet = null;
        java.lang.String ViewModelFooterTextGet = null;
        io.lanrerel.driver.ui.fragment.journey.summary.SummaryRefresher listener = this.listener;
        java.lang.String ViewModelSecondLabelGet = null;
        float ViewModelAlphaGet = 0.0f;
        java.lang.String ViewModelFifthLabelGet = null;
        int buttonVisibility = 0;
        java.lang.String ViewModelFourthLabelGet = null;
        java.lang.String ViewModelValueTextGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelValueText = null;
        android.databinding.ObservableBoolean viewModelExpandedVisible = null;
        android.databinding.ObservableFloat viewModelAlpha = null;
        android.databinding.ObservableBoolean viewModelButtonVisible = null;
        android.databinding.ObservableField<java.lang.String> viewModelThirdLabel = null;
        android.databinding.ObservableField<java.lang.String> viewModelSecondLabel = null;
        android.databinding.ObservableField<java.lang.String> viewModelFifthLabel = null;
        android.databinding.ObservableField<java.lang.String> viewModelFourthLabel = null;
        android.databinding.ObservableField<java.lang.String> viewModelSixthLabel = null;
        android.databinding.ObservableField<java.lang.String> viewModelFirstLabel = null;

        // 0x2fff covers every bit except the listener bit 0x1000, so a change to the listener
        // alone skips all reads from the view model.
        if (((dirtyFlags & 0x2fffL) != 0)) {
            // Example: dirtyFlags 0x2 (the expanded observable changed) passes 0x2fff and 0x2003
            // but fails 0x2005 and every later mask, so only expandableRow is updated.
            if ((dirtyFlags & 0x2003L) != 0) {
                    // read viewModel.expandedVisible
                    viewModelExpandedVisible = (viewModel != null) ? viewModel.getPaymentVerificationFailed() : null;
                    // Registering again on each read moves observation to whatever observable the
                    // view model returns now; a null value drops the registration.
                    updateRegistration(1, viewModelExpandedVisible);
                    // read viewModel.expandedVisible.get()
                    boolean viewModelExpandedVisibleGet = (viewModelExpandedVisible != null) ? viewModelExpandedVisible.get() : false;
                    if ((dirtyFlags & 0x2003L) != 0) {
                        if (viewModelExpandedVisibleGet) {
                            dirtyFlags |= 0x20000L;
                        } else {
                            dirtyFlags |= 0x10000L;
                        }
                    }
                    // true gives VISIBLE and false gives GONE, so the hidden row takes no space in
                    // the layout.
                    expandedVisibility = viewModelExpandedVisibleGet ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x2005L) != 0) {
                    // read viewModel.valueText
                    viewModelValueText = (viewModel != null) ? viewModel.getFinalAmountText() : null;
                    updateRegistration(2, viewModelValueText);
                    // read viewModel.valueText.get()
                    ViewModelValueTextGet = (viewModelValueText != null) ? viewModelValueText.get() : null;
            }
            if ((dirtyFlags & 0x2009L) != 0) {
                    // read viewModel.buttonVisible
                    viewModelButtonVisible = (viewModel != null) ? viewModel.getVerificationVisible() : null;
                    updateRegistration(3, viewModelButtonVisible);
                    // read viewModel.buttonVisible.get()
                    boolean viewModelButtonVisibleGet = (viewModelButtonVisible != null) ? viewModelButtonVisible.get() : false;
                    if ((dirtyFlags & 0x2009L) != 0) {
                        if (viewModelButtonVisibleGet) {
                            dirtyFlags |= 0x8000L;
                        } else {
                            dirtyFlags |= 0x4000L;
                        }
                    }
                    buttonVisibility = viewModelButtonVisibleGet ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x2011L) != 0) {
                    // read viewModel.footerText
                    viewModelFooterText = (viewModel != null) ? viewModel.getPaymentVerificationMessage() : null;
                    updateRegistration(4, viewModelFooterText);
                    // read viewModel.footerText.get()
                    ViewModelFooterTextGet = (viewModelFooterText != null) ? viewModelFooterText.get() : null;
            }
            if ((dirtyFlags & 0x2021L) != 0) {
                    // read viewModel.thirdLabel
                    viewModelThirdLabel = (viewModel != null) ? viewModel.getTimeText() : null;
                    updateRegistration(5, viewModelThirdLabel);
                    // read viewModel.thirdLabel.get()
                    ViewModelThirdLabelGet = (viewModelThirdLabel != null) ? viewModelThirdLabel.get() : null;
            }
            if ((dirtyFlags & 0x2041L) != 0) {
                    // read viewModel.secondLabel
                    viewModelSecondLabel = (viewModel != null) ? viewModel.getDistanceText() : null;
                    updateRegistration(6, viewModelSecondLabel);
                    // read viewModel.secondLabel.get()
                    ViewModelSecondLabelGet = (viewModelSecondLabel != null) ? viewModelSecondLabel.get() : null;
            }
            if ((dirtyFlags & 0x2081L) != 0) {
                    // read viewModel.fifthLabel
                    viewModelFifthLabel = (viewModel != null) ? viewModel.getTollRoadsAmountText() : null;
                    updateRegistration(7, viewModelFifthLabel);
                    // read viewModel.fifthLabel.get()
                    ViewModelFifthLabelGet = (viewModelFifthLabel != null) ? viewModelFifthLabel.get() : null;
            }
            if ((dirtyFlags & 0x2101L) != 0) {
                    // read viewModel.fourthLabel
                    viewModelFourthLabel = (viewModel != null) ? viewModel.getPaymentTypeText() : null;
                    updateRegistration(8, viewModelFourthLabel);
                    // read viewModel.fourthLabel.get()
                    ViewModelFourthLabelGet = (viewModelFourthLabel != null) ? viewModelFourthLabel.get() : null;
            }
            if ((dirtyFlags & 0x2201L) != 0) {
                    // read viewModel.sixthLabel
                    viewModelSixthLabel = (viewModel != null) ? viewModel.getReductionAmountText() : null;
                    updateRegistration(9, viewModelSixthLabel);
                    // read viewModel.sixthLabel.get()
                    ViewModelSixthLabelGet = (viewModelSixthLabel != null) ? viewModelSixthLabel.get() : null;
            }
            if ((dirtyFlags & 0x2401L) != 0) {
                    // read viewModel.firstLabel
                    viewModelFirstLabel = (viewModel != null) ? viewModel.getGroupsText() : null;
                    updateRegistration(10, viewModelFirstLabel);
                    // read viewModel.firstLabel.get()
                    ViewModelFirstLabelGet = (viewModelFirstLabel != null) ? viewModelFirstLabel.get() : null;
            }
            if ((dirtyFlags & 0x2801L) != 0) {
                    // read viewModel.alpha
                    viewModelAlpha = (viewModel != null) ? viewModel.getProgress() : null;
                    updateRegistration(11, viewModelAlpha);
                    // read viewModel.alpha.get()
                    ViewModelAlphaGet = (viewModelAlpha != null) ? viewModelAlpha.get() : 0.0f;
            }
        }
        // Only a full invalidation attaches the click listener, so it is set in the first pass and
        // kept across later view model changes.
        if ((dirtyFlags & 0x2000L) != 0) {

            this.button.setOnClickListener(clickCallback);
        }
        // The same mask as the read above; values are written only in a pass where they were read.
        if ((dirtyFlags & 0x2009L) != 0) {

            this.button.setVisibility(buttonVisibility);
        }
        if ((dirtyFlags & 0x2401L) != 0) {

            // A null string clears the label's text, for example when the view model is null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.firstLabel, ViewModelFirstLabelGet);
        }
        if ((dirtyFlags & 0x2041L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.secondLabel, ViewModelSecondLabelGet);
        }
        if ((dirtyFlags & 0x2021L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.thirdLabel, ViewModelThirdLabelGet);
        }
        if ((dirtyFlags & 0x2101L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.fourthLabel, ViewModelFourthLabelGet);
        }
        if ((dirtyFlags & 0x2081L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.fifthLabel, ViewModelFifthLabelGet);
        }
        if ((dirtyFlags & 0x2201L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.sixthLabel, ViewModelSixthLabelGet);
        }
        if ((dirtyFlags & 0x2005L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, ViewModelValueTextGet);
        }
        if ((dirtyFlags & 0x2003L) != 0) {

            // Uses expandedVisibility, which stays 0 (VISIBLE) only when the read block above was
            // skipped, and in that case this write is skipped as well.
            this.expandableRow.setVisibility(expandedVisibility);
        }
        if ((dirtyFlags & 0x2011L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.footerText, ViewModelFooterTextGet);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            // View.setAlpha needs API 11
            if (getBuildSdkInt() >= 11) {

                this.divider.setAlpha(ViewModelAlphaGet);
            }
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is not checked because clickCallback is the only callback; with a null listener
        // the click does nothing.
        final io.lanrerel.driver.ui.fragment.journey.summary.SummaryRefresher listener = this.listener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;

        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {

            // Runs on the thread that delivered the click.
            listener.refresh();
        }
    }

    public static JourneySummaryBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the application's default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static JourneySummaryBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates fragment_journey_summary and builds the binding class
        // registered for that layout.
        return (JourneySummaryBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_journey_summary, root, attachToRoot, bindingComponent);
    }

    public static JourneySummaryBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a root that carries this layout's tag; any other view throws, with its
        // actual tag in the message.
        if (!"layout/fragment_journey_summary_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Builds the binding over the existing view hierarchy instead of inflating a new one.
        return new JourneySummaryBinding(bindingComponent, view);
    }
}
