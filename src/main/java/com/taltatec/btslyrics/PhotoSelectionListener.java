/*
 * Callback that receives the tapped photo's position in the index.
 */
package com.taltatec.btslyrics;

/**
 * Told which photo of an index was tapped.
 */
public interface PhotoSelectionListener {
    void onItemClick(int position);
}
