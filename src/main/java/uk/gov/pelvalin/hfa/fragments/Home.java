/*
 * Builds the home screen from the stored partner and keeps it current. onCreateView draws the
 * partner through showPartner, then starts the background requests in performChecksAndUpdates.
 * Those are a version check, GCM registration and id upload, and a partner refresh when the stored
 * copy is over a day old; loadStatus always runs after the refresh. The home-repairs button is
 * recorded while the buttons are built, so updateBadge can reach it from the status loader, from
 * the local broadcast registered between onStart and onStop, and from onStart. All shared state,
 * such as partner, colours, unread count, GCM id and language, lives in App.getSettings().
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.GCMReceiver;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.Settings;
import uk.gov.pelvalin.hfa.activities.AboutActivity;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.activities.MyAreaActivity;
import uk.gov.pelvalin.hfa.activities.NearbyServices;
import uk.gov.pelvalin.hfa.activities.Service;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.HomeButton;
import uk.gov.pelvalin.hfa.uibits.HomeView;
import uk.gov.pelvalin.hfa.vo.ApiCheck;
import uk.gov.pelvalin.hfa.vo.Module;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.hfa.vo.PartnerService;
import uk.gov.pelvalin.hfa.vo.Status;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;

/**
 * The home screen: the partner's name in the colour scheme, then one button per partner module
 * and one per partner service. On creation it checks the app version, the GCM registration and
 * the partner data, and it keeps the unread badge of the home-repairs button up to date.
 */
public class Home extends BaseFragment {
    /**
     * One id per request passed to startLoader, so the four requests never share an id.
     */
    private static final int STATUS_LOADER = 1;
    private static final int API_CHECK_LOADER = 2;
    private static final int UPDATE_GCM_ID_LOADER = 3;
    private static final int PARTNER_LOADER = 4;

    /**
     * The last factor is a long, so the product is a long: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long MAX_PARTNER_AGE = DAY;
    /**
     * Compared directly with the ages Settings reports; seven days is 604,800,000.
     */
    private static final long MAX_GCM_ID_AGE = 7 * DAY;

    /**
     * Menu item ids, matched again in onOptionsItemSelected.
     */
    private static final int MENU_ABOUT = 1;
    private static final int MENU_ASSOCIATION = 2;
    private static final int MENU_LANGUAGE = 3;

    private HomeView homeView;
    private HomeButton homeRepairsButton;

    /**
     * Takes the unread total carried by a new-notification broadcast; a missing extra counts as 0,
     * which hides the badge.
     */
    private BroadcastReceiver gcmNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadge(intent.getIntExtra(GCMReceiver.EXTRA_TOTAL_UNREAD_REPORTS, 0));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeView = new HomeView(getActivity());
        showPartner();
        performChecksAndUpdates();
        return homeView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is active only between onStart and onStop, so broadcasts sent while stopped
        // are not seen here; the stored count is applied straight after registering.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmNotificationReceiver,
                new IntentFilter(GCMReceiver.ACTION_NEW_GCM_NOTIFICATION));
        updateBadge(App.getSettings().getUnreadReportCount());
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gcmNotificationReceiver);
    }

    private void showPartner() {
        Partner partner = App.getSettings().getPartner();
        homeView.setTitle(partner.getName());
        homeView.updateColors(App.getSettings().getColourScheme());

        // Cleared before rebuilding, so a partner without a home-repairs module leaves no old
        // button for updateBadge; moduleButton sets it again when that module is present.
        homeRepairsButton = null;
        List<HomeButton> buttons = new ArrayList<HomeButton>();
        // A null module or service list adds no buttons; modules come first, then services, each
        // in list order.
        if (partner.getModules() != null) {
            for (Module module : partner.getModules()) {
                HomeButton button = moduleButton(module);
                if (button != null) {
                    buttons.add(button);
                }
            }
        }
        if (partner.getServices() != null) {
            for (PartnerService service : partner.getServices()) {
                buttons.add(serviceButton(service));
            }
        }
        homeView.setButtons(buttons);
        // The freshly built buttons carry no badge yet, so the stored count is applied again.
        updateBadge(App.getSettings().getUnreadReportCount());
    }

    private void updateBadge(int unreadReports) {
        if (homeRepairsButton != null) {
            // A count of 0 passes null and hides the badge, while 3 shows "3"; nothing happens
            // before a home-repairs button exists.
            homeRepairsButton.updateBadgeValue(unreadReports == 0 ? null : String.valueOf(unreadReports));
        }
    }

    /**
     * Saving a partner clears the unread count, so the status is loaded after any partner refresh.
     */
    private void loadStatus() {
        // On error the badge and the stored count keep their previous values.
        startLoader(STATUS_LOADER, WebService.getStatus(), new OnLoaderResultListener<Status>() {
            @Override
            public void onLoaderResult(Loader<Status> loader, Status result) {
                App.getSettings().setUnreadReportCount(result.getUnreadReportsCount());
                updateBadge(result.getUnreadReportsCount());
            }

            @Override
            public void onLoaderError(Loader<Status> loader, Exception error) {
            }
        });
    }

    /**
     * The requests run independently, except that loadStatus waits for the partner refresh when
     * one is started, whether it succeeds or fails.
     */
    private void performChecksAndUpdates() {
        final Settings settings = App.getSettings();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sends the screen's display metrics with the version check.
        startLoader(API_CHECK_LOADER, WebService.apiCheck(dm), new OnLoaderResultListener<ApiCheck>() {
            @Override
            public void onLoaderResult(Loader<ApiCheck> loader, final ApiCheck result) {
                // A dialog appears only for a result with a message; cancelling it opens the
                // result's url, when there is one, with ACTION_VIEW.
                if (result != null && result.getMessage() != null) {
                    showAlertDialog(result.getMessage()).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (result.getUrl() != null) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl())));
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoaderError(Loader<ApiCheck> loader, Exception error) {
            }
        });

        // Registers again when no id is stored or the registration is older than seven days.
        if (settings.getGcmId() == null || settings.getGcmIdRegistrationAge() > MAX_GCM_ID_AGE) {
            GCMReceiver.registerDeviceWithGcm();
        }
        // The id is uploaded only when a guid is stored, and the changed flag is cleared only on
        // success, so a failed upload is retried the next time this view is created.
        if (settings.getGcmIdChanged() && settings.guid() != null) {
            startLoader(UPDATE_GCM_ID_LOADER, WebService.updateGcmId(), new OnLoaderResultListener<Void>() {
                @Override
                public void onLoaderResult(Loader<Void> loader, Void result) {
                    settings.resetGcmIdChanged();
                }

                @Override
                public void onLoaderError(Loader<Void> loader, Exception error) {
                }
            });
        }

        Long partnerAge = settings.getPartnerUpdateAge();
        // A null age means the partner has never been refreshed, so it is fetched; an age of two
        // days is also fetched, but an age of one hour reuses the stored partner.
        if (partnerAge == null || partnerAge > MAX_PARTNER_AGE) {
            startLoader(PARTNER_LOADER, WebService.getAssociation(settings.getPartner().getId()), new OnLoaderResultListener<Partner>() {
                @Override
                public void onLoaderResult(Loader<Partner> loader, Partner result) {
                    // Stored first, because showPartner reads the partner back from settings.
                    settings.setPartner(result);
                    showPartner();
                    loadStatus();
                }

                @Override
                public void onLoaderError(Loader<Partner> loader, Exception error) {
                    // The status is still loaded when the partner fetch fails.
                    loadStatus();
                }
            });
        } else {
            loadStatus();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.about_us_heading);
        menu.add(Menu.NONE, MENU_ASSOCIATION, Menu.NONE, R.string.choose_your_association);
        // The item names the other language: Cymraeg while English is set, otherwise English.
        menu.add(Menu.NONE, MENU_LANGUAGE, Menu.NONE,
                App.getSettings().getLanguage() == Settings.Language.ENGLISH ? R.string.language_cymraeg : R.string.language_english);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ABOUT:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                return true;
            case MENU_ASSOCIATION:
                // The dialog reports its choice back to this fragment through the target fragment.
                SelectAssociationDialog dialog = SelectAssociation.newInstance(true);
                dialog.setTargetFragment(this, 0);
                pushFragment(dialog, true);
                return true;
            case MENU_LANGUAGE:
                Settings settings = App.getSettings();
                // Flips between the two languages, then finishes the activity and starts a new
                // instance of the same class so its screens are rebuilt under the new setting.
                settings.setLanguage(settings.getLanguage() == Settings.Language.ENGLISH ? Settings.Language.CYMRAEG : Settings.Language.ENGLISH);
                getActivity().finish();
                startActivity(new Intent(getActivity(), getActivity().getClass()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns null for a module whose key is not known.
     */
    private HomeButton moduleButton(Module module) {
        // A module with no key gets no button, but a key outside the three cases below still gets
        // a button with an icon and no text or click handler.
        if (module.getKey() == null) {
            return null;
        }
        HomeButton button = new HomeButton(getActivity());
        button.setDrawableUrl(module.getIcon(getActivity()));
        switch (module.getKey()) {
            case HomeRepairs:
                button.setText(getString(R.string.inside_report));
                button.setOnClickListener(new OnClickActivityStarter(InsideReports.class));
                // Kept so updateBadge can reach this button later.
                homeRepairsButton = button;
                break;
            case NearbyServices:
                button.setText(getString(R.string.nearby_services));
                button.setOnClickListener(new OnClickActivityStarter(NearbyServices.class));
                break;
            case StreetReports:
                button.setText(getString(R.string.outside_report));
                button.setOnClickListener(new OnClickActivityStarter(MyAreaActivity.class));
                break;
        }
        return button;
    }

    /**
     * An application service opens that app when it is installed, else its store page; any
     * other service opens its page in the Service activity, titled with the service's name.
     */
    private HomeButton serviceButton(final PartnerService service) {
        HomeButton button = new HomeButton(getActivity());
        button.setDrawableUrl(service.getIcon(getActivity()));
        button.setText(service.getName());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (service.isApplication()) {
                    // A null launch intent means the package is not installed or has no launcher
                    // activity, so the market page is opened instead.
                    intent = getActivity().getPackageManager().getLaunchIntentForPackage(service.getPackage());
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + service.getPackage()));
                    }
                } else {
                    intent = new Intent(getActivity(), Service.class);
                    intent.putExtra(Service.EXTRA_URL, service.getUrl());
                    intent.putExtra(Service.EXTRA_NAME, service.getName());
                }
                startActivity(intent);
            }
        });
        return button;
    }
}
