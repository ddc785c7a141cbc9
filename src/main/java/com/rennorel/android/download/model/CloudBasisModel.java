/*
 * Identifies an OSS object by its bucket, endpoint and object key.
 */
package com.rennorel.android.download.model;

import java.io.Serializable;

public class CloudBasisModel implements Serializable {

    public String bucket;

    public String endpoint;

    public String filename;

}
