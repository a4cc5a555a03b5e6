/*
 * Extends androidx FileProvider with no changes, so all behavior is inherited.
 */
package cn.alnora.commonsdk.provider;

import androidx.core.content.FileProvider;

public class CommonFileProvider extends FileProvider {}
