/*
 * Declares dns, which yields a list of strings for a domain.
 */
package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.HttpResult;
import java.util.List;

/**
 * What ImBaseService offers.
 */
public interface ImBaseApi {

    HttpResult<List<String>> dns(String domain);
}
