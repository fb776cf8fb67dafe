package com.ralsanor.presenter;

import com.ralsanor.mvp.PromptFormContract;

/**
 * The type Prompt form presenter.
 */
public class PromptFormPresenter implements PromptFormContract.PromptFormMarker {

    /**
     * Stored only. PromptFormPresenterMarker declares no methods, so this presenter has nothing it
     * can call on it.
     */
    private PromptFormContract.PromptFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Prompt form presenter.
     *
     * @param pres the pres
     */
    public PromptFormPresenter(PromptFormContract.PromptFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
