/*
 * Click handler for the search suggestion list. It hides the list, then either asks the server to
 * create a medicine named after the typed text or adds the tapped result to the pending list.
 * Last, it clears the search field.
 */
package com.elvavex.record;

import android.view.View;
import android.widget.AdapterView;

import com.elvavex.bean.MyMedicine;

class MedicineItemClickListener implements AdapterView.OnItemClickListener
{
  final MedicinePopup owner;

  MedicineItemClickListener(MedicinePopup owner)
  {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    this.owner.suggestionList.setVisibility(View.GONE);

    // Without an exact match, parseSearchResult appends a create entry as the last row, so that
    // position means create rather than an existing medicine.
    if ((!this.owner.exactMatchFound) && (position == this.owner.searchResults.size() - 1))
    {
      String name = this.owner.searchEdit.getText().toString().trim();
      this.owner.createMedicine(name);
    }
    else
    {
      MyMedicine medicine = (MyMedicine)this.owner.searchResults.get(position);
      this.owner.addPending(medicine);
    }
    // Emptying the field also runs the search watcher's blank branch, which stops searching.
    this.owner.searchEdit.setText("");
  }
}
