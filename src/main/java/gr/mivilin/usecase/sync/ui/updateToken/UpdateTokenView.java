package gr.mivilin.usecase.sync.ui.updateToken;

import com.lanlavio.mvp.UiElement;

/**
 * Operations the presenter drives on the login dialog while a token update runs.
 */
public interface UpdateTokenView extends UiElement<UpdateTokenPresenter> {

    void showProgressView();

    void hideProgressView();

    void showErrorView(String errorMessage);

    void hideErrorView();

    void onSuccessfulUpdate();
}
