/*
 * Integer resource identifiers for the app name and the dev, prod and stage SDK project ids, kept
 * as constants.
 */
package com.syvonex.core;

public final class SdkResourceIds {
    public static final int app_name = 2131886116;
    public static final int syvonex_sdk_project_id_dev = 2131886622;
    public static final int syvonex_sdk_project_id_prod = 2131886623;
    public static final int syvonex_sdk_project_id_stage = 2131886624;
}
