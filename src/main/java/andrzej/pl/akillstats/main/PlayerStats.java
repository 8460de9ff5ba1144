/*
 * Mutable record of one player's uuid, name, kill count and death count. The ranking lists hold
 * these records, and the command reads the name, kills and deaths from each one to print a ranking
 * line.
 */
package andrzej.pl.akillstats.main;

public class PlayerStats {

    private String uuid;
    private String name;
    private int kills;
    private int deaths;

    /**
     * Each value goes through its setter, so any logic added to a setter also applies at
     * construction.
     */
    public PlayerStats(String uuid, String name, int kills, int deaths) {
        this.setUuid(uuid);
        this.setName(name);
        this.setKills(kills);
        this.setDeaths(deaths);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getKills() {
        return kills;
    }

    public void setKills(int kills) {
        this.kills = kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public void setDeaths(int deaths) {
        this.deaths = deaths;
    }

}
