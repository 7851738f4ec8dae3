/*
 * Service contract for the player's account: login by device id, then reading and saving the game
 * data that the server keeps under the token and uid that login gave.
 */
package login;

import app.service.api.ServiceBase;

public interface ReferrerCallback extends ServiceBase {

    void login(String gameServer, LoginCallback callback);

    void getData(String token, String uid, DataCallback callback);

    void saveData(String token, String uid, String data, SaveCallback callback);
}
