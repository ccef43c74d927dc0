/*
 * A click on any button of the attached dialog clears Radio56906.trackInfoDialogShown, whatever
 * the which argument is.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56906ClickListener implements DialogInterface.OnClickListener
{
final Radio56906 radio;


Radio56906ClickListener(Radio56906 radio)
{
  this.radio = radio;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
  this.radio.trackInfoDialogShown = false;
}
}
