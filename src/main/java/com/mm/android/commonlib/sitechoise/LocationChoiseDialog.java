/*
 * A dialog at the bottom of the screen that lets the user pick a province, then a city, then a
 * district from lists loaded through AreaRepository. The level field tells which list is showing,
 * and items holds that list. Because the adapter and the click handlers both read items, the code
 * swaps items and then calls notifyDataSetChanged(). Tapping a row stores the choice and moves
 * down one level, tapping the province or city tab steps back up, and the close button hands the
 * three choices, any of which may be null, to the listener.
 */
package com.mm.android.commonlib.sitechoise;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mm.android.commonlib.R;
import com.mm.android.commonlib.base.BaseDialogFragment;

import java.util.List;

public class LocationChoiseDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Renders the dialog's current items list. It keeps no list of its own, so what it shows
     * changes whenever the dialog assigns items again.
     */
    class AreaAdapter extends BaseAdapter {
        class ViewHolder {
            TextView textView;
        }

        @Override
        public Area getItem(int position) {
            if (items == null) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Reads items.size() directly, so items must be assigned, as initData does, before the
            // list is bound.
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated, and its TextView stored in the tag, only when the ListView
            // has no recycled row to hand over.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_location_select_dialog, parent, false);
                holder.textView = convertView.findViewById(R.id.location_select_list_item_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Area node = getItem(position);
            if (node != null) {
                holder.textView.setText(node.getName());
            }
            return convertView;
        }
    }

    public interface OnLocationSelectedListener {
        void onLocationSelected(Area province, Area city, Area district);
    }

    private AreaAdapter adapter;
    private TextView cityText;
    private ImageView cityLine;
    private ImageView closeButton;
    private Dialog dialog;
    private TextView districtText;
    private ImageView districtLine;
    private List<Area> items;
    private OnLocationSelectedListener listener;
    // 0: 省, 1: 市, 2: 区
    private int level = 0;
    private TextView provinceText;
    private ImageView provinceLine;
    private AreaRepository repository;
    private Area selectedCity;
    private Area selectedDistrict;
    private Area selectedProvince;

    public void setListener(OnLocationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Must run after bindViews, because refreshViews touches the tab views. It starts on the
     * province list with nothing selected.
     */
    private void initData() {
        repository = new AreaRepository(getActivity());
        adapter = new AreaAdapter();
        items = this.repository.getProvinceList();
        level = 0;
        refreshViews();
    }

    private void bindViews(View view) {
        provinceText = view.findViewById(R.id.location_select_province);
        cityText = view.findViewById(R.id.location_select_city);
        districtText = view.findViewById(R.id.location_select_district);
        provinceLine = view.findViewById(R.id.location_select_province_line);
        cityLine = view.findViewById(R.id.location_select_city_line);
        districtLine = view.findViewById(R.id.location_select_district_line);
        closeButton = view.findViewById(R.id.location_select_dialog_close);
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        districtText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void refreshViews() {
        // All three tabs are first reset to grey text with a transparent underline. Then only the
        // tab for the current level is drawn blue, so exactly one tab is highlighted for levels 0
        // to 2.
        provinceText.setTextColor(getResources().getColor(R.color.font_color_bbbbbb));
        provinceLine.setBackgroundResource(R.color.transparent);
        cityText.setTextColor(getResources().getColor(R.color.font_color_bbbbbb));
        cityLine.setBackgroundResource(R.color.transparent);
        districtText.setTextColor(getResources().getColor(R.color.font_color_bbbbbb));
        districtLine.setBackgroundResource(R.color.transparent);
        if (level == 0) {
            provinceText.setTextColor(getResources().getColor(R.color.font_color_blue));
            provinceLine.setBackgroundResource(R.color.bg_color_blue);
        } else if (level == 1) {
            cityText.setTextColor(getResources().getColor(R.color.font_color_blue));
            cityLine.setBackgroundResource(R.color.bg_color_blue);
        } else if (level == 2) {
            districtText.setTextColor(getResources().getColor(R.color.font_color_blue));
            districtLine.setBackgroundResource(R.color.bg_color_blue);
        }
        // Each tab shows the chosen name, or the shared placeholder string while nothing is chosen
        // at that level.
        provinceText.setText(selectedProvince != null ? selectedProvince.getName() : getResources().getString(R.string.location_select_dialog_text));
        cityText.setText(selectedCity != null ? selectedCity.getName() : getResources().getString(R.string.location_select_dialog_text));
        districtText.setText(selectedDistrict != null ? selectedDistrict.getName() : getResources().getString(R.string.location_select_dialog_text));
    }

    @Override
    public void onClick(View v) {
        // The district tab has this listener but matches no branch, so tapping it does nothing.
        if (v.getId() == R.id.location_select_province) {
            // Going back to provinces keeps selectedProvince, so its name stays on the tab, but
            // drops the city and district chosen under it.
            selectedCity = null;
            selectedDistrict = null;
            items = this.repository.getProvinceList();
            level = 0;
            refreshViews();
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.location_select_city) {
            // The city tab works only after a city has been picked. It reloads the cities of the
            // chosen province and keeps selectedCity on the tab.
            if (selectedProvince == null || selectedCity == null) {
                return;
            }
            selectedDistrict = null;
            items = this.repository.getCityList(selectedProvince.getCode());
            level = 1;
            refreshViews();
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.location_select_dialog_close) {
            // A dialog restored after the screen is recreated has no listener until one is set.
            if (listener != null) {
                listener.onLocationSelected(selectedProvince, selectedCity, selectedDistrict);
            }
            // The state-loss variant avoids an exception when the click arrives after the host has
            // saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Not cancelable here, and onViewCreated also blocks outside touches, so neither the back
        // key nor a tap outside closes the dialog. The close button dismisses it.
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_location_select_layout, container, false);
        // dialogWidth comes from BaseDialogFragment and sets the minimum width of the content.
        root.setMinimumWidth(this.dialogWidth);
        ListView list = root.findViewById(R.id.location_select_location_list);
        // Views are bound before initData because initData calls refreshViews. initData also
        // creates the adapter, which must exist before setAdapter.
        bindViews(root);
        initData();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For example, tapping a province loads its cities and moves to level 1. Tapping a
                // city then loads its districts and moves to level 2.
                if (level == 0) {
                    selectedProvince = items.get(position);
                    items = repository.getCityList(selectedProvince.getCode());
                    level = 1;
                    refreshViews();
                    adapter.notifyDataSetChanged();
                } else if (level == 1) {
                    selectedCity = items.get(position);
                    items = repository.getDistrictList(selectedCity.getCode());
                    level = 2;
                    refreshViews();
                    adapter.notifyDataSetChanged();
                } else if (level == 2) {
                    // At the district level the list stays the same, so another tap just replaces
                    // selectedDistrict.
                    selectedDistrict = items.get(position);
                    refreshViews();
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
    }
}
