package com.dorrarex.SDK;

/**
 * What the end card tells its activity. onShare receives the share link's query.
 */
interface AdEventListener {
    void onClick();
    void onAction();
    void onShare(String query);

    void onClose();
    void onTap();
}
