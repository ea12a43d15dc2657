/*
 * Text watcher on the medicine search field that starts a server search on every change. Non-empty
 * trimmed text cancels any search still in flight and shows the progress bar. It then marks the
 * owner as searching and queues a GET request. The owner is both listener and error listener, so
 * parseSearchResult or the owner's error toast handles the reply.
 */
package com.elvavex.record;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.net.URLEncoder;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

class MedicineSearchWatcher implements TextWatcher
{
  final MedicinePopup owner;
  private final String token;

  MedicineSearchWatcher(MedicinePopup owner, String token)
  {
    this.owner = owner;
    this.token = token;
  }

  @Override
  public void afterTextChanged(Editable editable)
  {
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    String inputText = text.toString().trim();

    // Blank or whitespace-only text hides the suggestions and progress and ends searching without
    // sending a request.
    if (inputText.equals(""))
    {
      this.owner.suggestionList.setVisibility(View.GONE);
      this.owner.searching = false;
      this.owner.searchProgress.setVisibility(View.GONE);
      return;
    }

    // Cancelling everything under the shared tag means only the latest keystroke's reply reaches
    // parseSearchResult.
    this.owner.requestQueue.cancelAll(this.owner.searchTag);
    this.owner.searchProgress.setVisibility(View.VISIBLE);

    String input = URLEncoder.encode(inputText);

    StringBuilder urlBuilder = new StringBuilder();
    urlBuilder.append(this.owner.searchUrl);
    urlBuilder.append("?");
    // The query string starts with ?& and always asks for page 1, so only the first page of
    // matches is shown.
    urlBuilder.append("&").append("keyword").append("=").append(input);
    urlBuilder.append("&").append("page").append("=").append(1);
    urlBuilder.append("&").append("token").append("=").append(this.token);
    String url = urlBuilder.toString();
    
    // Set just before queueing, so parseSearchResult shows the list for this reply unless the
    // field is emptied first.
    this.owner.searching = true;
    StringRequest request = new StringRequest(Request.Method.GET, url,
			this.owner, this.owner);
    request.setTag(this.owner.searchTag);
    this.owner.requestQueue.add(request);
  }
}
