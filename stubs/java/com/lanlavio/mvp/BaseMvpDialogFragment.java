/*
 * Stand-in for com.lanlavio.mvp.BaseMvpDialogFragment (the lanlavio MVP library, not served by any
 * registry): a dialog fragment that is the view of its presenter. The presenter is created once, kept
 * across configuration changes, and has this fragment attached as its view while the fragment's view
 * exists.
 */
package com.lanlavio.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.UUID;

public abstract class BaseMvpDialogFragment<V extends UiElement<P>, P extends Presenter<V>> extends DialogFragment {
    private static final String PRESENTER_KEY = "com.lanlavio.mvp.presenterKey";

    protected P mPresenter;
    private String mPresenterKey;

    @NonNull
    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPresenterKey = savedInstanceState.getString(PRESENTER_KEY);
            if (mPresenterKey != null) {
                mPresenter = (P) Mvp.takePresenter(mPresenterKey);
            }
        }
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        if (mPresenterKey == null) {
            mPresenterKey = UUID.randomUUID().toString();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.attachUi((V) this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PRESENTER_KEY, mPresenterKey);
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            Mvp.keepPresenter(mPresenterKey, mPresenter);
        }
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachUi();
        super.onDestroyView();
    }
}
