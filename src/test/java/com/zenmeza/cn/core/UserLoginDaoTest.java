/*
 * Saves a user through UserLoginDao into a fresh database and reads it back field by field. It
 * then clears the password with the static updatePassword and checks the rest of the row stays.
 * The reset before each test nulls the DAO singletons, so getInstance opens a database in this
 * test's data directory, not the previous test's.
 */
package com.zenmeza.cn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored login the start routes on (WelcomeActivity, GuideActivity, UserCache). */
@RunWith(RobolectricTestRunner.class)
public class UserLoginDaoTest {

    @Before
    public void freshInstall() {
        FreshInstall.reset();
    }

    @Test
    public void savedUserIsReadBackAndLogoutClearsPassword() {
        Context context = RuntimeEnvironment.getApplication();
        UserLoginDao dao = UserLoginDao.getInstance(context);
        // With no row saved yet, getUser returns null.
        assertNull("fresh install has no stored user", dao.getUser());

        User user = new User();
        user.setUserId("1001");
        user.setUserName("张三");
        user.setPhone("13800000001");
        user.setUserPwd("secret");
        user.setCompId("7");
        user.setDepartName("销售部");
        user.setIsAdmin("1");
        // The flags are set as the string "1" and the int 1; the asserts below check that each
        // reads back as true through its boolean getter.
        user.setProfessionLevel(1);
        user.setIsCaiWu(1);
        dao.saveUser(user);

        User stored = dao.getUser();
        assertEquals("1001", stored.getUserId());
        assertEquals("张三", stored.getUserName());
        assertEquals("13800000001", stored.getPhone());
        assertEquals("secret", stored.getUserPwd());
        assertEquals("7", stored.getCompId());
        assertEquals("销售部", stored.getDepartName());
        assertTrue(stored.isAdmin());
        assertTrue(stored.isProfession());
        assertTrue(stored.isCaiwu());

        // Logging out keeps the user but clears the password, so the next start asks to log in.
        UserLoginDao.updatePassword("", "1001");
        assertEquals("", dao.getUser().getUserPwd());
        // The id is still read back, so the update cleared the password without removing the row.
        assertEquals("1001", dao.getUser().getUserId());
    }
}
