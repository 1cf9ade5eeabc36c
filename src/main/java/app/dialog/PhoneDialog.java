/*
 * Lets the user pick a brand and a model for a one-tap new device, inside the common dialog frame.
 * Brands and models come from two string arrays paired by index: picking a brand selects the model
 * at the same index, and the model can still be changed on its own. Either button dismisses the
 * dialog, and confirm then reports the chosen pair to the listener.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.vellara.ysj.R;

import base.BaseDialog;

/**
 * 一键新机：选择新机的品牌和型号
 */
public final class PhoneDialog {

    public static final class PhoneDialogBuilder
            extends CommonDialog.Builder<PhoneDialogBuilder>
            implements AdapterView.OnItemSelectedListener {

        /**
         * The two spinners show the brands and models arrays in their order, so a spinner position
         * indexes its array directly.
         */
        private final Spinner brandView;
        private final Spinner modelView;
        private final String[] brands;
        private final String[] models;

        /**
         * May stay null, in which case confirm only dismisses.
         */
        public PhoneListener listener;

        public PhoneDialogBuilder(Context context) {
            super(context);
            setCustomView(R.layout.phone_dialog);
            brandView = findViewById(R.id.sp_phone_brand);
            modelView = findViewById(R.id.sp_phone_model);
            brands = getResources().getStringArray(R.array.phone_brands);
            models = getResources().getStringArray(R.array.phone_models);
            brandView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, brands));
            brandView.setOnItemSelectedListener(this);
            modelView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, models));
        }

        /** A brand brings its model along; the model can then be changed on its own. */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The same position pairs brand and model: choosing brand 2 selects model 2.
            modelView.setSelection(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onClick(View view) {
            // Dismissal runs for both buttons before the listener is told, so the listener
            // receives a dialog that is already closing.
            autoDismiss();
            if (view.getId() == R.id.tv_ui_confirm && listener != null) {
                // The selected positions index the same arrays the adapters were built from.
                listener.onConfirm(dialog, models[modelView.getSelectedItemPosition()],
                        brands[brandView.getSelectedItemPosition()]);
            }
        }
    }

    public interface PhoneListener {

        /** model first, then brand. */
        void onConfirm(BaseDialog dialog, String model, String brand);
    }
}
