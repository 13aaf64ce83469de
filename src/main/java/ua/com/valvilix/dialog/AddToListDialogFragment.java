/*
 * Lets the user add one item to, or remove it from, their collection lists, and for titles also
 * toggle the seen and blacklist status. The factories put the item type, id and, for titles, the
 * position and flags into the arguments. onCreateView reads them, wires the checkboxes, builds the
 * authenticated API service and then calls loadLists, which needs that service. Loaded options are
 * appended to the list shared with LockableCheckAdapter, whose select and deselect callbacks call
 * the API for that row and flip its in-list flag only on success. Seen and blacklist changes go to
 * the ItemStatusListener found in onAttach.
 */
package ua.com.valvilix.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.adapters.LockableCheckAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.model.CollectionOption;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.util.ErrorHandler;

public class AddToListDialogFragment extends DialogFragment
    implements LockableCheckAdapter.CheckListener {
  /**
   * The same list object is handed to the adapter in onCreateView and filled by loadLists, and the
   * positions in onSelect and onDeselect index into it.
   */
  private List<CollectionOption> lists = new ArrayList<>();
  private LockableCheckAdapter listsAdapter;
  private ApiService service;
  private int itemId = 0;
  private String type;
  /**
   * Only set when type is "title"; otherwise it stays 0.
   */
  private int itemPosition;
  private ItemStatusListener listener;
  private ProgressBar progressBar;

  public static AddToListDialogFragment newInstance(String type,
      int itemId, int itemPosition, boolean inSeenlist, boolean inBlacklist) {
    Bundle args = new Bundle();
    args.putString("type", type);
    args.putInt("itemId", itemId);
    args.putInt("mItemPosition", itemPosition);
    args.putBoolean("mInSeenlist", inSeenlist);
    args.putBoolean("mInBlacklist", inBlacklist);
    AddToListDialogFragment addToListDialogFragment = new AddToListDialogFragment();
    addToListDialogFragment.setArguments(args);
    return addToListDialogFragment;
  }

  /**
   * Omits the position and status flags, so if type is "title", setupCheckBoxes reads the Bundle
   * defaults: false for both flags and 0 for the position.
   */
  public static AddToListDialogFragment newInstance(String type, int itemId) {
    Bundle args = new Bundle();
    args.putString("type", type);
    args.putInt("itemId", itemId);
    AddToListDialogFragment addToListDialogFragment = new AddToListDialogFragment();
    addToListDialogFragment.setArguments(args);
    return addToListDialogFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_add_to_list, container, false);

    getDialog().setTitle(getString(R.string.add_to_list));
    assert getArguments() != null;
    type = getArguments().getString("type");
    itemId = getArguments().getInt("itemId");

    progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    setupCheckBoxes(v);

    RecyclerView listsView = (RecyclerView) v.findViewById(R.id.lists);
    //noinspection ConstantConditions
    listsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    listsAdapter = new LockableCheckAdapter(getContext(), this, lists);
    listsAdapter.setHasStableIds(true);
    listsView.setAdapter(listsAdapter);

    // Must be created before loadLists below, which uses it straight away.
    service = ApiClient.createAuthenticatedApi(getContext());
    TextView createButton = (TextView) v.findViewById(R.id.btnCreate);
    createButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // CreateListDialog shows itself from its constructor, so this fragment can be dismissed
        // right after; the new dialog gets the item id and type so it can put the item in the new
        // list.
        new CreateListDialog(itemId, type, getContext(), getActivity());
        dismiss();
      }
    });

    loadLists();
    return v;
  }

  private void setupCheckBoxes(View v) {
    // The seen and blacklist boxes and their divider are only made visible for titles; for any
    // other type they stay as the layout defines them and no listeners are attached.
    if (type.equals("title")) {
      boolean inSeenlist = getArguments().getBoolean("mInSeenlist");
      boolean inBlacklist = getArguments().getBoolean("mInBlacklist");
      itemPosition = getArguments().getInt("mItemPosition");

      CheckBox seenButton = (CheckBox) v.findViewById(R.id.seenlist);
      CheckBox blackList = (CheckBox) v.findViewById(R.id.blacklist);
      View hr = v.findViewById(R.id.hr);

      // Initial states are set before the change listeners are attached, so restoring them does
      // not report a change.
      seenButton.setChecked(inSeenlist);
      blackList.setChecked(inBlacklist);
      seenButton.setVisibility(View.VISIBLE);
      blackList.setVisibility(View.VISIBLE);
      hr.setVisibility(View.VISIBLE);

      seenButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          listener.onSeenChanged(itemPosition, isChecked);
        }
      });

      blackList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          listener.onBlacklistChanged(itemPosition, isChecked);
        }
      });
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The host activity wins; the target fragment is only checked when the activity does not
    // implement the interface.
    if (context instanceof ItemStatusListener) {
      this.listener = (ItemStatusListener) context;
    } else if (getTargetFragment() instanceof ItemStatusListener) {
      this.listener = (ItemStatusListener) getTargetFragment();
    }
  }

  public interface ItemStatusListener {

    void onSeenChanged(int itemPosition, boolean seen);
    void onBlacklistChanged(int itemPosition, boolean blacklisted);
  }

  private void loadLists() {
    Call<List<CollectionOption>> call = service.getListsByTitle(itemId, type);
    call.enqueue(new Callback<List<CollectionOption>>() {
      @Override
      public void onResponse(Call<List<CollectionOption>> call, Response<List<CollectionOption>> response) {
        // The spinner is hidden on every outcome: success, HTTP error or network failure.
        progressBar.setVisibility(View.GONE);
        if (!response.isSuccessful()) {
          ErrorHandler.showHttpError(getContext(), response.code());
        } else {
          // Results are appended, not replaced, and then the whole adapter is refreshed.
          AddToListDialogFragment.this.lists.addAll(response.body());
          listsAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFailure(Call<List<CollectionOption>> call, Throwable t) {
        progressBar.setVisibility(View.GONE);
        ErrorHandler.showInternetError(getContext());
      }
    });
  }

  @Override
  public void onSelect(final int position) {
    Call<SlugRef> call = service.addToList(lists.get(position).getId(), type, itemId);
    call.enqueue(new Callback<SlugRef>() {
      @Override
      public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
        if (!response.isSuccessful()) {
          ErrorHandler.showHttpError(getContext(), response.code());
        } else {
          // The row's in-list flag changes only after the server accepts the request; on an HTTP
          // error or network failure it keeps its old value.
          lists.get(position).setInList(true);
          String message = String.format(getString(R.string.listed), lists.get(position).getTitle());
          ErrorHandler.showToast(getActivity(), message);
        }
      }

      @Override
      public void onFailure(Call<SlugRef> call, Throwable t) {
        ErrorHandler.showInternetError(getContext());
      }
    });
  }

  @Override
  public void onDeselect(final int position) {
    // Unlike addToList, removal sends only the list id and the item id, not the type.
    Call<SlugRef> call = service.removeFromList(lists.get(position).getId(), itemId);
    call.enqueue(new Callback<SlugRef>() {
      @Override
      public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
        if (!response.isSuccessful()) {
          ErrorHandler.showHttpError(getContext(), response.code());
        } else {
          lists.get(position).setInList(false);
          String message = String.format(getString(R.string.unlisted), lists.get(position).getTitle());
          ErrorHandler.showToast(getActivity(), message);
        }
      }

      @Override
      public void onFailure(Call<SlugRef> call, Throwable t) {
        ErrorHandler.showInternetError(getContext());
      }
    });
  }
}
