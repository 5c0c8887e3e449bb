// Stand-in for Android-PickerView's wheel view (com.contrarywind): written from this app's calls; not the library's code.
// Java, so that Kotlin callers can read getPickerViewText() of their own classes as the property pickerViewText.
package com.contrarywind.interfaces;

/** An item a picker wheel shows by this text. */
public interface IPickerViewData {
    String getPickerViewText();
}
