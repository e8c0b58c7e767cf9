// Stand-in for the unserved share and sign-in service (com.mob): the answer to a set-up call.
package com.mob;

public interface OperationCallback<T> {
    void onComplete(T data);

    void onFailure(Throwable t);
}
