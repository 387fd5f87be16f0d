package com.mibetra.game.Graph;

import com.mibetra.game.Config;
import com.mibetra.game.Screens.Level.LevelParser.Tile;
import com.mibetra.game.TupleInt;
import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;

/**
 * Builds a linked path from the tile map by walking outward from every SPAWN tile through
 * connected tiles, then answers lookups on the result.
 */
public class PathGraph
{
    /**
     * next is the main route, nextAlt is the branch entered through a FORK_OPEN tile, and prev is
     * the vertex this one was reached from.
     */
    public class Vertex
    {
        public Vertex next = null;
        public Vertex nextAlt;
        public Vertex prev = null;

        //index in our original tile map (not the pixel position)
        public TupleInt tileIndex;

        public Vertex() {}
        public Vertex(TupleInt index) { this(); tileIndex = index; }

        //get the center pixel position of this vertex
        public Vector2 getPosition() { return indexToPosition(tileIndex.x, tileIndex.y); }

        //shortcuts
        public int getX() { return tileIndex.x; }
        public int getY() { return tileIndex.y; }
    }

    private Tile[][] tileMap;
    private Vertex[][] vertexMap; //map of vertex instances

    private LinkedList<Vertex> spawn; //spawn vertices

    private boolean[][] checkedMap;

    public PathGraph(Tile[][] tileMap)
    {

        this.tileMap = tileMap;

        // Maps are indexed [x][y], so tileMap[0] must exist; an empty tile map throws here.
        //initialize the vertex map with tilemap dimensions
        vertexMap = new Vertex[tileMap.length][tileMap[0].length];

        //draw the graph
        refreshPath();
    }


    private void resetCheckedMap()
    {
        int cols = tileMap.length;
        int rows = tileMap[0].length;

        checkedMap = new boolean[cols][rows];

        //initialize
        for(int x = 0; x < cols; x++)
            for(int y = 0; y < rows; y++)
                checkedMap[x][y] = false;
    }

    /*
    / Helper function for checking whether a passed-in tile is "connectable" or is "unconnectable".
    / IMPORTANT TERMINOLOGY: a 'vertex' is a representation of a box, so think of a straight line as a series of boxes
    */
    public static boolean isNonEmptyTile(Tile t)
    {
        return isNonEmptyTile(t, false, false);
    }

    public static boolean isNonEmptyTile(Tile t, boolean countOpenFork)
    {
        return isNonEmptyTile(t, countOpenFork, false);
    }

    /**
     * Any name containing ENDPOINT or SPAWN always counts; FORK_OPEN counts only when
     * countOpenFork is true.
     */
    public static boolean isNonEmptyTile(Tile t, boolean countOpenFork, boolean countEndpoints)
    {
        return (
                t.name().equals("LINE")
                || t.name().equals("FORK")
                || t.name().equals("FORK_CONNECT")
                || t.name().contains("ENDPOINT")
                || t.name().contains("SPAWN")
                || (countOpenFork && t.name().equals("FORK_OPEN"))
                || (countEndpoints && t.name().contains("ENDPOINT_"))
                );
    }

    /*
    / other util functions
    */
    public static boolean isEndpoint(Tile t)
    {
        // Needs the underscore, so a plain "ENDPOINT" name is not treated as an endpoint here.
        return t.name().contains("ENDPOINT_");
    }

    //convert tile index into a world position
    public static Vector2 indexToPosition(int x, int y)
    {
        //note: offset by half a tile so the point lies at the center of the tile
        float draw_x = (Config.TILE_DIMENSIONS * x) + (Config.TILE_DIMENSIONS / 2);
        float draw_y = (Config.TILE_DIMENSIONS * y) + (Config.TILE_DIMENSIONS / 2);

        return new Vector2(draw_x, draw_y);
    }

    //given a position, give the tilemap index
    public static TupleInt positionToIndex(float posX, float posY)
    {
        // floor rather than a cast, so a negative position maps to -1 instead of 0. Example with
        // 32-pixel tiles: 80 / 32 = 2.5 gives 2.
        int x = (int) Math.floor(posX / Config.TILE_DIMENSIONS);
        int y = (int) Math.floor(posY / Config.TILE_DIMENSIONS);

        return new TupleInt(x, y);
    }

    //get tile position by world location
    public static Vector2 getTileVectorByPosition(float posX, float posY)
    {
        TupleInt tileIndex = positionToIndex(posX, posY);

        // Returns tile indices as floats, not pixel coordinates.
        return new Vector2(tileIndex.x, tileIndex.y);
    }


    /* public functions */

    //rebuild the entire graph, and populate the "spawn" object
    public void refreshPath()
    {
        // Must run before any walk, or tiles visited in the previous build would be skipped.
        resetCheckedMap();

        int cols = tileMap.length;
        int rows = tileMap[0].length;

        spawn = new LinkedList<Vertex>();

        //reset the vertex map
        for(int x = 0; x < cols; x++)
            for(int y = 0; y < rows; y++)
                vertexMap[x][y] = null;

        for(int x = 0; x < cols; x++)
        {
            for(int y = 0; y < rows; y++)
            {
                // Only the exact name starts a walk. Spawns are collected column by column, and
                // that order fixes the numbers getSpawnVertex uses.
                if(tileMap[x][y].name().equals("SPAWN"))
                {
                    Vertex spawnVertex = new Vertex();
                    spawnVertex.tileIndex = new TupleInt(x, y);
                    setNextVertex(spawnVertex); //rebuild the graph
                    spawn.add(spawnVertex);
                }
            }
        }
    }

    //convenience recursive functions
    private void setNextVertex(Vertex v)
    {
        TupleInt index = v.tileIndex;

        // Recorded even when the tile was already visited, so a later arrival replaces the vertex
        // stored for that tile.
        vertexMap[index.x][index.y] = v;

        //the surrounding tiles to check
        TupleInt checkTiles[] = {
                new TupleInt(index.x, index.y - 1),
                new TupleInt(index.x, index.y + 1),
                new TupleInt(index.x - 1, index.y),
                new TupleInt(index.x + 1, index.y)
        };

        //only visit each tile once
        if(!checkedMap[index.x][index.y])
        {
            checkedMap[index.x][index.y] = true;

            //only inherently stop iteration if you hit a tile that is an endpoint
            if(!isEndpoint(tileMap[index.x][index.y]))
            {
                for(TupleInt tile : checkTiles)
                {
                    // Stays inside the map and skips the tile we came from, so the walk never
                    // steps straight back.
                    if (tile.x >= 0 && tile.y >= 0 && tile.x < tileMap.length && tile.y < tileMap[0].length
                            && (v.prev == null || (tile.x != v.prev.tileIndex.x || tile.y != v.prev.tileIndex.y)))
                    {
                        //determine if an "open tile" (line, fork, spawn, endpoint) exists
                        if (isNonEmptyTile(tileMap[tile.x][tile.y], false))
                        {
                            Vertex newVertex = new Vertex(tile);
                            newVertex.prev = v;

                            v.next = newVertex;

                            setNextVertex(newVertex); //continue recursively
                        }
                        //an open fork becomes the alternate branch
                        else if(isNonEmptyTile(tileMap[tile.x][tile.y], true)) {
                            Vertex newVertex = new Vertex(tile);
                            newVertex.prev = v;

                            v.nextAlt = newVertex;

                            setNextVertex(newVertex); //continue recursively
                        }
                    }
                }
            }
        }
    }


    //get vertex by tile coordinal
    public Vertex getVertex(int x, int y)
    {
        // No bounds check. Tiles that no walk reached return null.
        return vertexMap[x][y];
    }

    //get vertex by number
    public Vertex getSpawnVertex(int spawnNum)
    {
        // Numbered in the order refreshPath found the spawns.
        return spawn.get(spawnNum);
    }

    public TupleInt getSpawnIndex(int i)
    {
        // Round-trips the centre position, which gives back the spawn's own tile index.
        return PathGraph.positionToIndex(spawn.get(i).getPosition().x, spawn.get(i).getPosition().y);
    }

    //get a list of all the possible dots we could possibly create.
    //This function calls itself for alternate branches, then follows the main branch.
    public LinkedList<Integer> getDotTypesForSpawn(Vertex v)
    {
        // Stops at a vertex with no next. Each alternate branch is collected before the main route
        // continues, and the starting tile itself is never checked.
        LinkedList<Integer> dots = new LinkedList<Integer>();

        while(v.next != null)
        {
            //recursive call to continue to follow alternate branch
            if(v.nextAlt != null)
                dots.addAll(getDotTypesForSpawn(v.nextAlt));

            v = v.next; //next vertex in this branch route
            Tile t = tileMap[v.getX()][v.getY()];

            //check if we've hit an endpoint tile with an actor attached
            if(t.name().contains("ENDPOINT_"))
            {
                //parse ENDPOINT_# where '#' is the enum index
                int actorIndex = Integer.parseInt(t.name().substring(t.name().length() - 1, t.name().length()));

                dots.add(actorIndex);
            }
        }

        return dots;
    }

    //spawn vertices
    public LinkedList<Vertex> getSpawns()
    {
        // Returns the same list the graph holds; refreshPath replaces it with a new one.
        return spawn;
    }


}
