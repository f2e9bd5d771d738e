/*
 * A ViewModel whose LiveData state observers follow as a payment moves on. Each setter posts its
 * state. setPaymentResult keeps the response before it sets the state, so an observer reacting to
 * a result state can already read that response through getPaymentResponse.
 */
package com.ixrivio.sdk.internal;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixrivio.sdk.model.PaymentResponse;

/**
 * Holds the sheet's state, starting at READY, and the last payment response. Each setter moves to
 * the state of its own name; setPaymentResult moves to the state of the response's status.
 */
public class PaymentStateManager extends ViewModel {
    /**
     * Starts at READY so that a new observer gets a value at once. setValue must be called on the
     * main thread.
     */
    private final MutableLiveData<PaymentState> state = new MutableLiveData<>(PaymentState.READY);
    private PaymentResponse paymentResponse;

    public LiveData<PaymentState> getState() {
        return state;
    }

    public PaymentResponse getPaymentResponse() {
        return paymentResponse;
    }

    public void setCreatingPayment() {
        state.setValue(PaymentState.CREATING_PAYMENT);
    }

    public void setProcessing() {
        state.setValue(PaymentState.PROCESSING);
    }

    public void setLaunchingUpi() {
        state.setValue(PaymentState.LAUNCHING_UPI);
    }

    public void setPolling() {
        state.setValue(PaymentState.POLLING);
    }

    public void setPaymentResult(PaymentResponse response) {
        paymentResponse = response;
        // StatusSwitchMap.TXN_STATUS turns the status's ordinal into a case number; any number
        // other than 1 to 4 ends in ERROR. A null response or status throws here, after
        // paymentResponse has already been replaced.
        switch (StatusSwitchMap.TXN_STATUS[response.getStatus().ordinal()]) {
            case 1:
                state.setValue(PaymentState.SUCCESS);
                break;
            case 2:
                state.setValue(PaymentState.PENDING);
                break;
            case 3:
                state.setValue(PaymentState.CANCELLED);
                break;
            case 4:
                state.setValue(PaymentState.TIMEOUT);
                break;
            default:
                state.setValue(PaymentState.ERROR);
                break;
        }
    }
}
