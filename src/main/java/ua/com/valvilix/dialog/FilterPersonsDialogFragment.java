/*
 * A filter dialog for people by gender, age range and height range. It keeps the chosen gender in
 * a field and reads the four text fields only when OK is pressed. OK passes all values as raw
 * strings to the target fragment's FilterListener and then closes the dialog. Cancel resets the
 * inputs without closing, and the close icon dismisses without applying anything.
 */
package ua.com.valvilix.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import ua.com.valvilix.R;

public class FilterPersonsDialogFragment extends DialogFragment {
  /**
   * Gender code: 0 for no choice, 1 for female, 2 for male.
   */
  private int gender = 0;
  private FilterListener listener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_filter_persons, container, false);

    EditText etAgeMin = (EditText) v.findViewById(R.id.ageMin);
    EditText etAgeMax = (EditText) v.findViewById(R.id.ageMax);
    // Both age fields get a RangeInputFilter built with the bounds "0" and "150"; the height
    // fields get no filter.
    etAgeMin.setFilters(new InputFilter[]{ new RangeInputFilter("0", "150") });
    etAgeMax.setFilters(new InputFilter[]{ new RangeInputFilter("0", "150") });

    EditText etHeightMin = (EditText) v.findViewById(R.id.heightMin);
    EditText etHeightMax = (EditText) v.findViewById(R.id.heightMax);
    RadioGroup rgGender = (RadioGroup) v.findViewById(R.id.type_radio);

    rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any id other than the two radio buttons maps to 0, including the -1 that RadioGroup
        // reports when clearCheck empties the group.
        switch (checkedId) {
          case R.id.typeMale: FilterPersonsDialogFragment.this.gender = 2; break;
          case R.id.typeFemale: FilterPersonsDialogFragment.this.gender = 1;  break;
          default: FilterPersonsDialogFragment.this.gender = 0;  break;
        }
      }
    });

    Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FilterPersonsDialogFragment.this.gender = 0;
        // clearCheck also fires the listener above with -1, which sets gender to 0 again.
        rgGender.clearCheck();

        // Each field is only reset when it holds text, so empty fields are left untouched.
        if (!etAgeMin.getText().toString().isEmpty()) {
          etAgeMin.setText("");
        }

        if (!etAgeMax.getText().toString().isEmpty()) {
          etAgeMax.setText("");
        }

        if (!etHeightMin.getText().toString().isEmpty()) {
          etHeightMin.setText("");
        }

        if (!etHeightMax.getText().toString().isEmpty()) {
          etHeightMax.setText("");
        }
      }
    });

    Button btnOk = (Button) v.findViewById(R.id.btnOk);
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Values are sent exactly as typed, so an empty field arrives as an empty string and the
        // listener must handle it.
        listener.onFilterApplied(gender,
            etAgeMin.getText().toString(),
            etAgeMax.getText().toString(),
            etHeightMin.getText().toString(),
            etHeightMax.getText().toString()
        );

        dismiss();
      }
    });

    ImageView close = (ImageView) v.findViewById(R.id.close);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    return v;
  }

  public interface FilterListener {
    void onFilterApplied(int gender, String ageMin, String ageMax, String heightMin, String heightMax);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Only the target fragment can be the listener, not the attaching context. Any other host fails here
    // at attach time instead of on OK.
    if (getTargetFragment() instanceof FilterPersonsDialogFragment.FilterListener) {
      this.listener = (FilterPersonsDialogFragment.FilterListener) getTargetFragment();
    } else {
      throw new ClassCastException("Caller must implement Listener");
    }
  }
}
