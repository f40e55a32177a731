package uk.gov.pelvalin.hfa.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.activities.MyAreaActivity;
import uk.gov.pelvalin.hfa.activities.NearbyServices;
import uk.gov.pelvalin.hfa.activities.Service;
import uk.gov.pelvalin.hfa.uibits.HomeButton;
import uk.gov.pelvalin.hfa.uibits.HomeView;
import uk.gov.pelvalin.hfa.vo.Module;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.hfa.vo.PartnerService;
import uk.gov.pelvalin.lib.app.BaseFragment;

/**
 * The home screen: the partner's name in the colour scheme, then one button per partner module
 * and one per partner service.
 */
public class Home extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Partner partner = App.getSettings().getPartner();

        HomeView homeView = new HomeView(getActivity());
        homeView.setTitle(partner.getName());
        homeView.updateColors(App.getSettings().getColourScheme());

        List<HomeButton> buttons = new ArrayList<HomeButton>();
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

        return homeView;
    }

    /**
     * Returns null for a module whose key is not known.
     */
    private HomeButton moduleButton(Module module) {
        if (module.getKey() == null) {
            return null;
        }
        HomeButton button = new HomeButton(getActivity());
        button.setDrawableUrl(module.getIcon(getActivity()));
        switch (module.getKey()) {
            case HomeRepairs:
                button.setText(getString(R.string.inside_report));
                button.setOnClickListener(new OnClickActivityStarter(InsideReports.class));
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
     * The service's page opens in the Service activity, titled with the service's name.
     */
    private HomeButton serviceButton(final PartnerService service) {
        HomeButton button = new HomeButton(getActivity());
        button.setDrawableUrl(service.getIcon(getActivity()));
        button.setText(service.getName());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Service.class);
                intent.putExtra(Service.EXTRA_URL, service.getUrl());
                intent.putExtra(Service.EXTRA_NAME, service.getName());
                startActivity(intent);
            }
        });
        return button;
    }
}
