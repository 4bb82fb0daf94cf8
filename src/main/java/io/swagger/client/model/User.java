package io.swagger.client.model;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.node.ObjectNode;

import dotslash.unified_demographics.R;

import dotslash.unified_demographics.Application;
import io.swagger.client.ApiClient;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * A user account (the answer of RegistrationApi.register). The signed-in user is held here
 * (getUser/setUser) together with the token that authenticate gave it; it is also kept, without
 * its password, under "user" in the easter preference file, so it outlives the process until
 * AppStatics.logUserOut clears that file.
 */
public class User implements Serializable {
    /** What the user gets notifications for (syncContent). */
    public static final Integer SYNC_CONTENT_INVITES = 1, SYNC_CONTENT_QUESTIONNAIRES = 2, SYNC_CONTENT_BOTH = 3;

    private static User current;

    private Long id;
    private String username;
    private String password;
    private String email;
    private String cellularNumber;
    private String firstname;
    private String lastname;
    private String token;
    private Integer syncContent;
    private List<Patient> patients;
    private Set<Address> addresses;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getCellularNumber() { return cellularNumber; }
    public void setCellularNumber(String cellularNumber) { this.cellularNumber = cellularNumber; }

    public String getFirstname() { return firstname; }
    public void setFirstname(String firstname) { this.firstname = firstname; }

    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public Integer getSyncContent() { return syncContent; }
    public void setSyncContent(Integer syncContent) { this.syncContent = syncContent; }

    public List<Patient> getPatients() { return patients; }
    public void setPatients(List<Patient> patients) { this.patients = patients; }

    public Set<Address> getAddresses() { return addresses; }
    public void setAddresses(Set<Address> addresses) { this.addresses = addresses; }

    /** The signed-in user, or null. */
    public static synchronized User getUser() {
        if (current == null) {
            String json = prefs().getString("user", null);
            try {
                current = json == null ? null : ApiClient.JSON.readValue(json, User.class);
            } catch (IOException e) {
                current = null;
            }
        }
        return current;
    }

    public static synchronized void setUser(User user) {
        current = user;
        if (user == null) {
            prefs().edit().remove("user").apply();
            return;
        }
        ObjectNode json = ApiClient.JSON.valueToTree(user);
        json.remove("password");
        prefs().edit().putString("user", json.toString()).apply();
    }

    public static void clearUser() {
        setUser(null);
    }

    /** The value of the Authorization header of every call: the signed-in user's token, or "". */
    public static String getAuthorizationHeader() {
        User user = getUser();
        return user == null || user.token == null ? "" : user.token;
    }

    /** The signed-in user's "username" and "password" (a key is missing when its value is unknown). */
    public static Hashtable<String, String> getUserNamePassword() {
        Hashtable<String, String> table = new Hashtable<>();
        User user = getUser();
        if (user != null && user.username != null)
            table.put("username", user.username);
        if (user != null && user.password != null)
            table.put("password", user.password);
        return table;
    }

    /** The account of the signed-in user, of the app's authenticator type (R.string.account_type). */
    public static Account getUserAccount(Context context) {
        User user = getUser();
        String name = user != null && user.username != null ? user.username : context.getString(R.string.app_name);
        return new Account(name, context.getString(R.string.account_type));
    }

    /** The id of the signed-in user kept in the easter preference file ("user_id"); 0 when signed out. */
    public static Long getSharedPrefUserId(Context context) {
        return prefs(context).getLong("user_id", 0);
    }

    /** How many patients the user had when signing in ("user_patient_count"). */
    public static int getSharedPrefPatientCount(Context context) {
        return prefs(context).getInt("user_patient_count", 0);
    }

    private static SharedPreferences prefs() {
        return prefs(Application.getAppContext());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
    }
}
