/*
 * Lists mobile keys in a RecyclerView. onCreateView fills a KeysAdapter with the keys that the
 * host activity's facade returns and passes this fragment as the click listener, so onClick
 * receives each row tap and opens a KeyDetailsDialogFragment for that row's key.
 */
package com.torleza.parkgrove.residences.app.keys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleza.parkgrove.residences.app.MobileKeysApiFacade;
import com.torleza.parkgrove.residences.app.R;

/**
 * My keys: the keys the SDK holds on this phone, one row each; a tap opens the key's details.
 */
public class KeysFragment extends Fragment implements AdapterOnClickListener<KeyViewHolder> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.keys_fragment, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        KeysAdapter adapter = new KeysAdapter(getContext(), this);
        // Casts the host to MobileKeysApiFacade, so the fragment must be attached to an activity
        // that implements it, or this throws ClassCastException. The keys are read once, when the
        // view is created.
        adapter.setItems(((MobileKeysApiFacade) getActivity()).getMobileKeys().listMobileKeys());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onClick(KeyViewHolder viewHolder, View v) {
        // Shows the dialog through the parent fragment manager under the tag "KeyDetails".
        KeyDetailsDialogFragment.getInstance(viewHolder.getMobileKey()).show(getParentFragmentManager(), "KeyDetails");
    }
}
