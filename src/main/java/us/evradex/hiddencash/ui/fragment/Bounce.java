/*
 * Lets a pager page react when it becomes the page in view.
 */
package us.evradex.hiddencash.ui.fragment;

public interface Bounce {
    void bounce(float val);
}
