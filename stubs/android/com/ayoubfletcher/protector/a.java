// Stand-in for com.ayoubfletcher.protector.a, an outside Application base class that is not served
// (RULINGS): a plain Application, which activities.AppActivity keeps extending.
package com.ayoubfletcher.protector;

public class a extends android.app.Application {
}
