/*
 * Declares cube generation and two integer constants, CUBEVERSION and LINKEDINDEXVERSION.
 */
package com.fr.bi.cube.engine.index.loader;

public interface CubeGenerator {

    int CUBEVERSION = 27;

    int LINKEDINDEXVERSION = 26;

    /**
     * 生成立方体
     */
    void generateCube();
}
