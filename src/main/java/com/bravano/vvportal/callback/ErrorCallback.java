/*
 * Single-method listener handed the BookInfo whose content hit an error.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.entity.BookInfo;

public interface ErrorCallback {
    void onContentError(BookInfo book);
}
