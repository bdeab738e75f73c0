/*
 * Runs a three-step screen for creating or editing an event (sport, type, details), with one page
 * per step in a ViewPager that cannot be swiped. One EventData object is shared with every stepper
 * that calls registerStepper. Steppers are held by weak reference and re-initialized through
 * notifyStepperFragments when the user moves between steps or when camera types arrive. Camera
 * types are loaded per sport by CameraTypesPresenter and cached in cameraTypesMap. updateSteps
 * rebuilds the step buttons and picks the page from the fields already filled in; it runs on every
 * onStart and after state restore.
 */
package com.syvonex.player.ui.createEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.CameraType;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.ui.createEvent.custom.CustomStepperHandler;
import com.syvonex.player.ui.createEvent.custom.NonSwipeAbleViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.events.CameraTypesPresenter;
import app.events.CameraTypesView;
import app.model.EventModel2;
import app.player.control.ErrorView;
import app.setup.DownloadBaseActivity;
import app.userprofile.MeView;
import app.userprofile.UserInfoPresenter;
import app.util.AppNavigator;
import app.util.AppUtils;
import api.EventService;
import ui.createevent.CreateEventPagerAdapter;
import ui.createevent.CreateEventStepper;

public class CreateEventActivity extends DownloadBaseActivity implements CustomStepperHandler.StepListener, MeView, ErrorView {

    public static final String TAG = CreateEventActivity.class.getSimpleName();

    /**
     * Filled only by cameraTypesView.showCameraTypes, with one entry per sport; getCameraTypes
     * returns null for a sport whose types have not arrived yet.
     */
    private final Map<SportType, List<? extends CameraType>> cameraTypesMap = new HashMap<>();
    /**
     * Weak references keep this list from holding steppers alive. Cleared entries are removed
     * lazily, in notifyStepperFragments and unregisterStepper.
     */
    private final List<WeakReference<CreateEventStepper>> stepperRefs = new LinkedList<>();

    private CreateEventPagerAdapter pagerAdapter;
    private CustomStepperHandler stepperHandler;

    private UserInfoPresenter userInfoPresenter;
    private CameraTypesPresenter cameraTypesPresenter;
    /**
     * The same instance is handed to every stepper. In edit mode onCreate fills it in place with
     * init(), but after a restore in create mode the field is replaced by the restored object.
     */
    private EventData eventData = new EventData();
    private Event event;
    /**
     * Read from the intent extra in onCreate; it stays false when the extra is absent.
     */
    private boolean onlyFewFields;
    /**
     * True only when the intent carried an Event.
     */
    private boolean editMode;

    @BindView(R.id.activity_create_event)
    ConstraintLayout rootConstraintLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.view_pager)
    NonSwipeAbleViewPager viewPager;

    /**
     * Receives the presenter's results; progress and error callbacks are left empty, so a failed
     * load only means no types for that sport.
     */
    private final CameraTypesView cameraTypesView = new CameraTypesView() {
        public void hideProgress() {

        }

        @Override
        public void showError(String message) {

        }

        @Override
        public void showCameraTypes(SportType sportType, List<? extends CameraType> cameraTypes) {
            // Types for every sport are cached, not only the current one, so a later sport switch
            // can read them through getCameraTypes.
            cameraTypesMap.put(sportType, cameraTypes);
            if (sportType == eventData.getSportType()) {
                // Step 1 is re-initialized because its content depends on the camera types just
                // loaded.
                notifyStepperFragments(CreateEventActivity.this, 1);
                // When the event already has a camera type value, look up its localized name in
                // the loaded list. Step 2 is refreshed only on a match; with no match the
                // localized name is left unchanged.
                if(eventData.getCameraType()!=null){
                    for (CameraType cameraType : cameraTypes) {
                        if(eventData.getCameraType().equals(cameraType.value)){
                            eventData.setCameraTypeLocalized(cameraType.localizedName);
                            notifyStepperFragments(CreateEventActivity.this, 2);
                            break;
                        }
                    }

                }
            }
        }
    };

    // stepNumber -1 notifies every registered stepper
    private void notifyStepperFragments(Context context, int stepNumber){
        // An explicit iterator is used so that cleared references can be removed during the walk.
        Iterator<WeakReference<CreateEventStepper>> iterator = stepperRefs.iterator();
        while(iterator.hasNext()) {
            WeakReference<CreateEventStepper> next = iterator.next();
            CreateEventStepper createEventStepper = next.get();
            if (createEventStepper != null) {
                if (stepNumber == -1) {
                    createEventStepper.initialize(context);
                    continue;
                }
                // For any other step number, each stepper's isStepValid decides whether it belongs
                // to that step; only matching steppers re-initialize.
                if(createEventStepper.isStepValid(stepNumber)) {
                    createEventStepper.initialize(context);
                }
            }
            else {
                // A cleared reference means a stepper was collected without calling
                // unregisterStepper. It is dropped, and non-release builds then throw, so any
                // remaining steppers are not notified.
                iterator.remove();
                if (AppUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException("Don't unregister fragment before deletion");
                }
            }
        }
    }

    /**
     * Chooses one of three states. With no sport, only the sport step is usable, on page 0. With
     * sport, event type and camera type all set, all steps are usable, on page 2. Otherwise the
     * screen is on page 1 with details disabled; for example sport and event type set but camera
     * type null lands there. A new handler is built on each call, so earlier button state is
     * discarded.
     */
    private void updateSteps(final EventData eventData) {
        stepperHandler = new CustomStepperHandler(rootConstraintLayout);
        // Clear any button flags before setting the state for this case.
        stepperHandler.resetSteps();

        if(eventData.getSportType()==null){ //case select only sport

            stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);

            stepperHandler.setActivatedStepButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            viewPager.setCurrentItem(0);

            stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, false);
            stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);

        } else if(eventData.getEventType() !=null && eventData.getCameraType() != null){//button on details

            stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
            stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_DETAILS, true);

            stepperHandler.setActivatedStepButton(CustomStepperHandler.StepperButton.STEP_DETAILS, true);
            viewPager.setCurrentItem(2);

            stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
            stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_DETAILS, true);

        } else {//button on type

            stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);

            stepperHandler.setActivatedStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
            viewPager.setCurrentItem(1);

            stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
            stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);

        }
    }

    /**
     * Called from onStart and onRestoreInstanceState.
     */
    private void refreshSteps(final EventData eventData) {
        updateSteps(eventData);
    }

    /**
     * The Event goes as a parcelable extra; passing null starts create mode. The extra keys must
     * match the ones read in onCreate.
     */
    public static void start(Activity activity,
                             Event event,
                             boolean onlyFewFields) {
        Intent starter = new Intent(activity, CreateEventActivity.class);
        starter.putExtra("bundle_only_few_fields", onlyFewFields);
        starter.putExtra("bundle_event_origin", event);
        activity.startActivity(starter);
    }

    /**
     * Errors reported through ErrorView are only logged.
     */
    @Override
    public void showError(String errorMessage) {
        Log.e(TAG, errorMessage);
    }

    /**
     * Step listener callback. It clears the activated flag on all three buttons, marks the chosen
     * one activated, selected and enabled, then refreshes that step's steppers and switches page.
     * Unlike onStepClick, it does not return early when the page is already showing.
     */
    @Override
    public void onStepSelected(CustomStepperHandler.StepperButton step) {
        //deactivate all
        stepperHandler.setActivatedStepButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);
        stepperHandler.setActivatedStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, false);
        stepperHandler.setActivatedStepButton(CustomStepperHandler.StepperButton.STEP_SPORT, false);

        stepperHandler.setActivatedStepButton(step, true);
        stepperHandler.setSelectedStepButton(step, true);
        stepperHandler.setEnabledStepButton(step, true);
        AppUtils.hideKeyboard(this);

        switch (step) {
            case STEP_SPORT:
                notifyStepperFragments(this, 0);
                viewPager.setCurrentItem(0);
                break;
            case STEP_TYPE:
                notifyStepperFragments(this, 1);
                viewPager.setCurrentItem(1);
                break;
            case STEP_DETAILS:
                // Reaching details implies the type step is done, so the type button is also
                // marked selected and enabled.
                stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
                stepperHandler.setEnabledStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
                notifyStepperFragments(this, 2);
                viewPager.setCurrentItem(2);
                break;
            // Any other value is logged; non-release builds also throw.
            default:
                Log.e(TAG, " Undefined button id = " + step);
                if (AppUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(" Undefined button selected id = " + step);
                }
        }
    }

    /**
     * Steppers call this to get the shared EventData. Each must call unregisterStepper before it
     * goes away, or non-release builds throw on the next notification.
     */
    public EventData registerStepper(CreateEventStepper stepperRef){
        stepperRefs.add(new WeakReference<>(stepperRef));
        return eventData;
    }

    /**
     * Returns null until showCameraTypes has delivered types for this sport.
     */
    public List<? extends CameraType> getCameraTypes(SportType sportType) {
        return this.cameraTypesMap.get(sportType);
    }

    /**
     * Profile callback. A role other than ADMIN shows a long permission-error toast; the screen
     * stays open. The toast is shown only if makeToast returned one.
     */
    @Override
    public void showUserInfo(EventModel2 profile) {
        UserRole role = UserRole.fromString(profile.getRole());
        if (!UserRole.ADMIN.equals(role)) {
            Toast sportTypeAlert = messageDisplay.makeToast(R.string.error_you_dont_have_permission_for_action, Toast.LENGTH_LONG, 1, 0.18F);
            if (sportTypeAlert != null) {
                sportTypeAlert.show();
            }
        }
    }

    public void hideProgress() {

    }

    /**
     * The Event from the intent; null in create mode.
     */
    public Event getEvent() {
        return event;
    }

    @Override
    public void showError() {
        Log.e(TAG, "User profile update failed");
    }

    /**
     * The navigator is notified before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AppNavigator.instance.onBackPressed(this, commonFactory);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before setSupportActionBar, because the toolbar field is filled by
        // binding. The intent is read before presenters start, and EventData is set up before the
        // pager is built.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_event);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        final Intent intent = getIntent();
        if (intent != null) {
            event = intent.getParcelableExtra("bundle_event_origin");
            onlyFewFields = intent.getBooleanExtra("bundle_only_few_fields", false);
        }
        userInfoPresenter = new UserInfoPresenter(commonFactory, this, this);
        userInfoPresenter.start();
        if (event != null) {
            // In edit mode a fresh start maps the Event into EventData; on recreation the saved
            // copy is used instead, so user edits survive.
            if(savedInstanceState == null) {
                eventData.init(EventMapper.INSTANCE.fromEventToData(event));
            } else {
                eventData.init(savedInstanceState.getParcelable("bundle_event_data"));
            }
            setTitle(R.string.edit_event);
            editMode = true;
        } else {
            if(savedInstanceState != null) {
                // This local shadows the field: it is null-checked, then assigned to
                // this.eventData.
                EventData eventData = savedInstanceState.getParcelable("bundle_event_data");
                if(eventData == null) {
                    throw new IllegalStateException("Event data is null after ");
                }
                this.eventData = eventData;
            } else {
                // A new event starts with CLUB permission.
                eventData.setPermission(Permission.CLUB);
            }
            editMode = false;
            setTitle(R.string.create_event_screen_title_for_create);
        }
        // The service is built with the access token that the token store holds at this moment.
        EventService eventService = commonFactory.getServiceFactory().getRxService(commonFactory.getApiHelper(), EventService.class, commonFactory.getTokenStore().getAccessToken());
        cameraTypesPresenter = new CameraTypesPresenter(eventService, commonFactory, new ArrayList<>(), cameraTypesView);
        cameraTypesPresenter.start();

        pagerAdapter = new CreateEventPagerAdapter(getSupportFragmentManager());
        // Pages 0 to 2 are used, so a limit of 2 keeps every page alive from any position and all
        // steppers stay registered.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes are only logged.
                commonFactory.getExceptionLogger().logDebug(TAG, "onPageSelected -> Position:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_event_menu, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stepperHandler is created by updateSteps from onStart. Both presenters are null-checked
        // before being destroyed.
        stepperHandler.unbindViews();
        if(userInfoPresenter != null) {
            userInfoPresenter.destroy();
        }
        if(cameraTypesPresenter != null) {
            cameraTypesPresenter.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item behaves like the back button.
        if(item.getItemId() == R.id.action_create_event_close) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds the steps from the data restored in onCreate.
        refreshSteps(eventData);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putParcelable("bundle_event_data", eventData);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start rebuilds the step buttons from the current data.
        refreshSteps(eventData);
    }

    @OnClick({R.id.step_button_details, R.id.step_button_sport, R.id.step_button_type})
    void onStepClick(ImageView view) {
        Log.d(TAG, " active= " + view.isActivated() + " selected = " + view.isSelected() + " enabled = " + view.isEnabled());

        stepperHandler.activateStep(view);
        AppUtils.hideKeyboard(this);

        switch (view.getId()) {
            case R.id.step_button_sport:
                if (viewPager.getCurrentItem() == 0) {
                    return;
                }
                // Going back to sport keeps the type button selected only if an event type was
                // chosen; details is always deselected.
                if (eventData.getEventType() == null) {
                    stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_TYPE, false);
                }
                stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);
                notifyStepperFragments(this, 0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.step_button_type:
                if (viewPager.getCurrentItem() == 1) {
                    return;
                }
                // Going back to type deselects details, because details depends on the type step.
                stepperHandler.setSelectedStepButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);
                notifyStepperFragments(this,1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.step_button_details:
                if (viewPager.getCurrentItem() == 2) {
                    return;
                }
                // Moving forward to details changes no selection flags.
                notifyStepperFragments(this, 2);
                viewPager.setCurrentItem(2);
                break;
            default:
                Log.e(TAG, " Undefined button id = " + view.getId());
                if (AppUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(" Undefined button selected id = " + view.getId());
                }
        }
    }

    /**
     * Set in onCreate: true when an Event came with the intent.
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Taken from the intent extra, default false.
     */
    public boolean isOnlyFewFields() {
        return onlyFewFields;
    }

    /**
     * Removes every entry equal to the given stepper, including duplicates, and also prunes any
     * cleared references on the way.
     */
    public void unregisterStepper(CreateEventStepper stepperRef){
        Iterator<WeakReference<CreateEventStepper>> iterator = stepperRefs.iterator();
        while(iterator.hasNext()){
            WeakReference<CreateEventStepper> next = iterator.next();
            CreateEventStepper createEventStepper = next.get();
            if(createEventStepper == null) {
                iterator.remove();
            } else if(createEventStepper.equals(stepperRef)){
                iterator.remove();
            }
        }
    }
}
