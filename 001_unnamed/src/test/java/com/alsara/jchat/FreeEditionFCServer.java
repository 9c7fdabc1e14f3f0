package com.alsara.jchat;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doCallRealMethod;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mockConstruction;

import org.mockito.MockedConstruction;

import unnamed.LicenseState;
import unnamed.LocalUserStateHolder;
import unnamed.UserProfile2;

/**
 * Starts the chat server behind its licence check, for trying it on this machine: the
 * LocalUserStateHolder that printEditionStatus makes is given the free edition's profile (rank 5,
 * session id 10, bound to this machine), then FCServer.main runs with the same arguments (none,
 * debug or verbose). Test code only: the main code has no licence and makes none.
 */
public final class FreeEditionFCServer {

    public static void main(String[] args) throws InterruptedException {
        run(freeProfile(), args);
    }

    /** The free edition's profile: rank 5, session id 10, bound to this machine. */
    static UserProfile2 freeProfile() {
        final UserProfile2 profile = new UserProfile2();
        profile.setRank(5);
        profile.setSessionId(10);
        profile.addItem("127.0.0.1");
        profile.setActive(false);
        return profile;
    }

    /** Gives the holder that printEditionStatus makes the profile, then runs FCServer.main. */
    static void run(final UserProfile2 profile, String[] args) throws InterruptedException {
        try (MockedConstruction<LocalUserStateHolder> holders = mockConstruction(LocalUserStateHolder.class,
                (holder, context) -> {
                    doReturn(10).when(holder).verify();
                    doReturn(profile).when(holder).getUserState();
                    doReturn(profile).when(holder).getProfile();
                    doReturn(profile).when(holder).getLicense();
                    doReturn(profile).when(holder).getEdition();
                    doReturn(new LicenseState()).when(holder).getRoomState();
                    doCallRealMethod().when(holder).fillPacket(any(), any());
                })) {
            FCServer.main(args);
            Thread.currentThread().join();
        }
    }
}
