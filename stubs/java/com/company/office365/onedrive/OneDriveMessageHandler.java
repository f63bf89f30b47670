/* Stand-in for the Office 365 OneDrive module's message handler */
package com.company.office365.onedrive;

import com.company.core.StandInMessageHandler;

public class OneDriveMessageHandler extends StandInMessageHandler {
}
