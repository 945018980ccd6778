// Stand-in for Firebase In-App Messaging display's view animator (Firebase not served here); it holds no state.
package com.google.firebase.inappmessaging.display.internal;

public class FiamAnimator {
}
